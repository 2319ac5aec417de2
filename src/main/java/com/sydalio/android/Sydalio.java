/*
 * A static facade over AppLocalizer for app code. It covers string lookup by resource id, by text
 * or with named arguments, menu localization, setting text and hints on views, and wrapping a base
 * Context.
 */
package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.Map;

/**
 * The app's entry to the SDK: each call hands on to AppLocalizer.
 */
public class Sydalio {

    /**
     * The private constructor keeps the class from being instantiated outside itself.
     */
    private Sydalio() {
    }

    public static String getString(int resId, String key) {
        return AppLocalizer.getStringById(resId, key);
    }

    public static String getString(String text, String key) {
        return AppLocalizer.translateString(text, key);
    }

    /**
     * args fills named placeholders in the string. The work is done by
     * AppLocalizer.getStringFormatted.
     */
    public static String getString(int resId, String key, Map<String, String> args) {
        return AppLocalizer.getStringFormatted(resId, key, args);
    }

    public static String getLocalizedString(Context context, int resId) {
        return AppLocalizer.getLocalizedString(context, resId);
    }

    public static MenuInflater wrapMenuInflater(Context context, MenuInflater inflater) {
        return AppLocalizer.wrapMenuInflater(context, inflater);
    }

    public static void localizeMenu(MenuInflater inflater, int menuId, Menu menu) {
        AppLocalizer.localizeMenu(inflater, menuId, menu);
    }

    /**
     * The view is typed as Object, so nothing is checked at compile time; AppLocalizer receives
     * whatever is passed.
     */
    public static void setHint(Object textView, CharSequence hint) {
        AppLocalizer.setHint(textView, hint);
    }

    public static void setText(Object textView, CharSequence text) {
        AppLocalizer.setText(textView, text);
    }

    /**
     * Returns what AppLocalizer.createLocalizer builds around base.
     */
    public static Context createLocalizer(Context base) {
        return AppLocalizer.createLocalizer(base);
    }
}
