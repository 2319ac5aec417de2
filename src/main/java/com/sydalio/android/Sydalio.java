package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.Map;

/**
 * The app's entry to the SDK: each call hands on to AppLocalizer (i_2 is the same under its
 * other name).
 */
public class Sydalio {

    Sydalio() {
    }

    public static String getString(int resId, String key) {
        return AppLocalizer.getStringById(resId, key);
    }

    public static String getString(String text, String key) {
        return AppLocalizer.translateString(text, key);
    }

    public static String a(int resId, String key) {
        return AppLocalizer.getStringById(resId, key);
    }

    public static String a(int resId, String key, Map<String, String> args) {
        return AppLocalizer.getStringFormatted(resId, key, args);
    }

    public static String a(String text, String key) {
        return AppLocalizer.translateString(text, key);
    }

    public static String a(Context context, int resId) {
        return AppLocalizer.getLocalizedString(context, resId);
    }

    public static MenuInflater a(Context context, MenuInflater inflater) {
        return AppLocalizer.wrapMenuInflater(context, inflater);
    }

    public static void a(MenuInflater inflater, int menuId, Menu menu) {
        AppLocalizer.localizeMenu(inflater, menuId, menu);
    }

    public static void a(Object textView, CharSequence hint) {
        AppLocalizer.setHint2(textView, hint);
    }

    public static void b(Object textView, CharSequence text) {
        AppLocalizer.setText2(textView, text);
    }

    public static void setText(Object textView, CharSequence text) {
        AppLocalizer.setText2(textView, text);
    }

    public static Context b(Context base) {
        return AppLocalizer.createLocalizer(base);
    }
}
