/*
 * Builds a hint line from the localized hint label, a space and the given text, with the label and
 * that space in bold.
 */
package com.sellaza.evboxconnect.ui.components;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.sydalio.android.Sydalio;
import com.sellaza.evboxconnect.R;

public final class HintFormatter {

    public static final SpannableStringBuilder formatHint(String hint) {
        String hintBold = Sydalio.getString(R.string.hint_text, "");
        // A null hint is appended as the text null.
        SpannableString spannableStr = new SpannableString(hintBold + " " + hint);
        // The bold span is applied to this builder. SPAN_EXCLUSIVE_INCLUSIVE means that text later
        // inserted right at the end of the span, where the hint starts, is bolded too.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableStr);
        // Bold the hint label and the space after it
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, hintBold.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }
}
