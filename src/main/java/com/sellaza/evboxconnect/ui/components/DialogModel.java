/*
 * Holds the texts, up to three callbacks and the cancelable flag for one dialog, as built by
 * DialogFactory. The second constructor applies a default-argument bit mask and then delegates to
 * the first. After construction, only the positive text and the three actions can be changed.
 */
package com.sellaza.evboxconnect.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DialogModel {
    private boolean cancelable;
    private String message;
    private String negativeButtonText;
    private String note;
    private String positiveButtonText;
    private Function0<Unit> primaryAction;
    private Function0<Unit> secondaryAction;
    private String title;
    private Function0<Unit> tertiaryAction;

    /**
     * Stores every argument exactly as given, nulls included, without any checks.
     */
    public DialogModel(String title, String message, String note, String positiveButtonText, String negativeButtonText, Function0<Unit> primaryAction, Function0<Unit> secondaryAction, Function0<Unit> tertiaryAction, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.note = note;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        this.tertiaryAction = tertiaryAction;
        this.cancelable = cancelable;
    }

    // Each bit set in defaults replaces the matching argument with its default value
    public DialogModel(String title, String message, String note, String positiveButtonText, String negativeButtonText, Function0<Unit> primaryAction, Function0<Unit> secondaryAction, Function0<Unit> tertiaryAction, boolean cancelable, int defaults, DefaultConstructorMarker marker) {
        // Bits 4, 8, 0x10, 0x20, 0x40, 0x80 and 0x100 clear, in order, the note, positive text,
        // negative text, primary, secondary and tertiary actions, and cancelable. Bits 1 and 2 are
        // not read, so title and message are always kept. Example: 244 = 0x80 + 0x40 + 0x20 + 0x10
        // + 4 clears the note, the negative text and all three actions.
        this(title, message, (defaults & 4) != 0 ? null : note, (defaults & 8) != 0 ? null : positiveButtonText,
                (defaults & 0x10) != 0 ? null : negativeButtonText, (defaults & 0x20) != 0 ? null : primaryAction,
                (defaults & 0x40) != 0 ? null : secondaryAction, (defaults & 0x80) != 0 ? null : tertiaryAction,
                (defaults & 0x100) != 0 ? false : cancelable);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getNote() {
        return this.note;
    }

    public final String getPositiveButtonText() {
        return this.positiveButtonText;
    }

    /**
     * connectionErrorDialog calls this after construction, so the value is not subject to the
     * mask.
     */
    public final void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public final String getNegativeButtonText() {
        return this.negativeButtonText;
    }

    public final Function0<Unit> getPrimaryAction() {
        return this.primaryAction;
    }

    public final void setPrimaryAction(Function0<Unit> primaryAction) {
        this.primaryAction = primaryAction;
    }

    public final Function0<Unit> getSecondaryAction() {
        return this.secondaryAction;
    }

    public final void setSecondaryAction(Function0<Unit> secondaryAction) {
        this.secondaryAction = secondaryAction;
    }

    public final Function0<Unit> getTertiaryAction() {
        return this.tertiaryAction;
    }

    public final void setTertiaryAction(Function0<Unit> tertiaryAction) {
        this.tertiaryAction = tertiaryAction;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }
}
