package com.sellaza.evboxconnect.text;

import androidx.annotation.StringRes;

import com.sydalio.android.Sydalio;

/**
 * This class makes Translations easier to do from within the code.
 *
 * The strings are obtained through the Sydalio Framework.
 */
public final class LocalizedStrings {

  /**
   * Passes an empty string to Sydalio as the default text for the given resource id.
   */
  public static final String getString(@StringRes int id) {
    return Sydalio.getString(id, "");
  }
}
