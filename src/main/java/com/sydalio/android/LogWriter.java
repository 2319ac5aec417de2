/*
 * Prints log lines to standard output as "X/tag: message" only while enabled, which
 * SydalioLog.loadSettings sets under Robolectric; while disabled only warnings are emitted,
 * through Android's Log.
 */
package com.sydalio.android;

import android.util.Log;

final class LogWriter {

    static boolean enabled = false;

    LogWriter() {
    }

    public static void verbose(String tag, String msg) {
        if (enabled)
            System.out.println("V/" + tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        if (enabled)
            System.out.println("I/" + tag + ": " + msg);
    }

    /**
     * Being disabled does not silence warnings: they go to logcat instead.
     */
    public static void warn(String tag, String message) {
        if (enabled)
            System.out.println("W/" + tag + ": " + message);
        else
            Log.w(tag, message);
    }

    public static void error(String tag, String msg) {
        if (enabled)
            System.out.println("E/" + tag + ": " + msg);
    }
}
