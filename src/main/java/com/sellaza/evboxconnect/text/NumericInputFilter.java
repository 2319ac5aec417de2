package com.sellaza.evboxconnect.text;

import android.text.InputFilter;
import android.text.Spanned;

import kotlin.text.Regex;

public final class NumericInputFilter implements InputFilter {

  // Up to three digits, optionally followed by a '.' or ',' and at most one decimal
  private final Regex numberPattern = new Regex("^\\d{1,3}([.,](\\d)?)?$");

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    StringBuilder builder = new StringBuilder();
    builder.append(dest);
    builder.append(source);

    String number = builder.toString();

    // Checks the current text with the whole source appended; null keeps the edit and "" drops it,
    // e.g. "12,5" passes while "1234" and "1.25" fail.
    return numberPattern.matches(number) ? null : "";
  }
}
