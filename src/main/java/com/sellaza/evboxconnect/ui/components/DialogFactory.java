/*
 * Builds the DialogModel for each confirmation, error and information dialog. Texts come from
 * Sydalio.getString, except in the firmware update dialog, which uses LocalizedStrings. Every
 * factory calls the DialogModel constructor that takes a bit mask, and the mask decides which
 * fields end up null or false: 500 keeps only title, message and positive text and forces
 * cancelable off; 228 also keeps the negative text and cancelable; 244 keeps the positive text and
 * cancelable. Only connectionErrorDialog passes an action, so any other callbacks can only be
 * attached afterwards through the DialogModel setters.
 */
package com.sellaza.evboxconnect.ui.components;

import com.sydalio.android.Sydalio;
import com.sellaza.evboxconnect.R;
import com.sellaza.evboxconnect.text.LocalizedStrings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogFactory {

    /**
     * Mirrors a Kotlin default argument: when bit 1 of defaults is set, action is replaced by
     * null, so the dialog gets neither retry text nor a secondary action; marker is ignored.
     */
    public static DialogModel connectionErrorDialog$default(Function0 action, int defaults, Object marker) {
        return connectionErrorDialog((defaults & 1) != 0 ? null : action);
    }

    /**
     * The message is the available-version label, a space, latestVersionName, a newline and the
     * confirmation body; a null name is appended as the text null. Mask 228 keeps the OK and
     * cancel texts and cancelable true.
     */
    public static final DialogModel firmwareUpdateDialog(String latestVersionName) {
        String message = LocalizedStrings.getString(R.string.installer_mode_update_firmware_available_version_label) + " " + latestVersionName + "\n" + LocalizedStrings.getString(R.string.installer_mode_update_firmware_dialog_confirmation_body);
        return new DialogModel(LocalizedStrings.getString(R.string.installer_mode_update_firmware_dialog_confirmation_title), message, null, LocalizedStrings.getString(R.string.installer_mode_update_firmware_dialog_confirmation_ok_button), LocalizedStrings.getString(R.string.installer_mode_update_firmware_dialog_confirmation_cancel_button), null, null, null, true, 228, null);
    }

    public static final DialogModel connectionErrorDialog(Function0<Unit> action) {
        // 428 = 0x100 + 0x80 + 0x20 + 8 + 4 clears the note, positive text, primary and tertiary
        // actions, and cancelable. Negative text and the secondary action are kept, so action
        // runs from the neutral button, which shows the retry text.
        DialogModel dialogModel = new DialogModel(Sydalio.getString(R.string.connection_error_title, ""), Sydalio.getString(R.string.connection_error_description, ""), null, null, Sydalio.getString(R.string.connection_error_button, ""), null, action, null, false, 428, null);
        // The retry text is set after construction because bit 8 of the mask would clear it if it
        // were passed in. With a null action the dialog has no positive text at all.
        if (action != null) {
            dialogModel.setPositiveButtonText(Sydalio.getString(R.string.general_retry, ""));
        }
        return dialogModel;
    }

    /**
     * Mask 500 leaves a single confirm text and cancelable false. The other factories that pass
     * 500 build the same shape.
     */
    public static final DialogModel noSessionDialog() {
        return new DialogModel(Sydalio.getString(R.string.select_card_no_session_title, ""), Sydalio.getString(R.string.select_card_no_session_description, ""), null, Sydalio.getString(R.string.select_card_no_session_confirm_button, ""), null, null, null, null, false, 500, null);
    }

    public static final DialogModel savingSessionDialog() {
        return new DialogModel(Sydalio.getString(R.string.select_card_saving_session_title, ""), Sydalio.getString(R.string.select_card_saving_session_description, ""), null, Sydalio.getString(R.string.select_card_saving_session_confirm_button, ""), null, null, null, null, false, 500, null);
    }

    public static final DialogModel serverUrlChangeDialog() {
        return new DialogModel(Sydalio.getString(R.string.server_settings_confirmation_dialog_different_url_title, ""), Sydalio.getString(R.string.server_settings_confirmation_dialog_different_url_body, ""), null, Sydalio.getString(R.string.server_settings_confirmation_dialog_different_url_ok_button, ""), null, null, null, null, false, 500, null);
    }

    public static final DialogModel acLeakageDisableDialog() {
        // Mask 228 keeps both the OK and the cancel texts and leaves the dialog cancelable.
        return new DialogModel(Sydalio.getString(R.string.installer_mode_disable_ac_leakage_dialog_confirmation_title, ""), Sydalio.getString(R.string.installer_mode_disable_ac_leakage_dialog_confirmation_body, ""), null, Sydalio.getString(R.string.installer_mode_disable_ac_leakage_dialog_confirmation_ok_button, ""), Sydalio.getString(R.string.installer_mode_disable_ac_leakage_dialog_confirmation_cancel_button, ""), null, null, null, true, 228, null);
    }

    public static final DialogModel firmwareNoWifiDialog() {
        // Mask 244 clears the negative text but keeps cancelable true, unlike the single-button
        // dialogs built with 500.
        return new DialogModel(Sydalio.getString(R.string.installer_mode_update_firmware_no_wifi_dialog_confirmation_title, ""), Sydalio.getString(R.string.installer_mode_update_firmware_no_wifi_dialog_confirmation_body, ""), null, Sydalio.getString(R.string.installer_mode_update_firmware_no_wifi_dialog_confirmation_ok_button, ""), null, null, null, null, true, 244, null);
    }

    public static final DialogModel resetConfirmationDialog() {
        // Same mask as acLeakageDisableDialog, so the OK and cancel texts survive and cancelable
        // stays true.
        return new DialogModel(Sydalio.getString(R.string.installer_mode_reset_dialog_confirmation_title, ""), Sydalio.getString(R.string.installer_mode_reset_dialog_confirmation_body, ""), null, Sydalio.getString(R.string.installer_mode_reset_dialog_confirmation_ok_button, ""), Sydalio.getString(R.string.installer_mode_reset_dialog_confirmation_cancel_button, ""), null, null, null, true, 228, null);
    }

    public static final DialogModel resetDialog() {
        return new DialogModel(Sydalio.getString(R.string.installer_mode_reset_dialog_title, ""), Sydalio.getString(R.string.installer_mode_reset_dialog_body, ""), null, Sydalio.getString(R.string.installer_mode_reset_dialog_ok_body, ""), null, null, null, null, false, 500, null);
    }

    public static final DialogModel noCardDialog() {
        return new DialogModel(Sydalio.getString(R.string.charger_settings_no_card_title, ""), Sydalio.getString(R.string.charger_settings_no_card_description, ""), null, Sydalio.getString(R.string.charger_settings_no_card_confirm_button, ""), null, null, null, null, false, 500, null);
    }

    public static final DialogModel phaseRotationFailedDialog() {
        return new DialogModel(Sydalio.getString(R.string.phase_rotation_failed_dialog_title, ""), Sydalio.getString(R.string.phase_rotation_failed_dialog_body, ""), null, Sydalio.getString(R.string.phase_rotation_failed_dialog_ok, ""), null, null, null, null, false, 500, null);
    }

    public static final DialogModel currentInstallerAlertDialog() {
        return new DialogModel(Sydalio.getString(R.string.installer_settings_current_alert_title, ""), Sydalio.getString(R.string.installer_settings_current_alert_message, ""), null, Sydalio.getString(R.string.installer_settings_current_alert_button, ""), null, null, null, null, false, 500, null);
    }
}
