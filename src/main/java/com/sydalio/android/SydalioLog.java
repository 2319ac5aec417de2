/*
 * Filters messages by a level threshold, formats them with String.format in Locale.US and passes
 * them to LogWriter, also feeding the optional in-memory cache through appendLog. loadSettings
 * reads the app's meta-data to switch the cache on and turns LogWriter output on under
 * Robolectric; until it runs the cache stays off. A malformed format or mismatched arguments never
 * throw to the caller: the error template is logged instead.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Writes through LogWriter and, when SydalioLogCache is set, also keeps the latest 50 formatted
 * lines in memory.
 */
final class SydalioLog {

    static String tag = "Sydalio";
    /**
     * A message passes when this threshold is at or below its priority; Android priorities rise
     * from VERBOSE (2) to ASSERT (7), so the default INFO drops verbose and debug messages.
     */
    private static int level = Log.INFO;
    private static List<String> logCache;
    private static boolean cacheEnabled = false;
    /**
     * When true, error also writes the stack trace of every Exception passed among its arguments.
     */
    private static boolean printExceptions = false;
    /**
     * Used when formatting throws; its two slots take the raw format and the arguments as text.
     */
    private static String errorFormat = "Error formatting log message: %s, with params: %s";


    public static void loadSettings(Context appContext) {
        // Any exception here, including one from a null context or an unknown package name, is
        // swallowed and leaves the settings as they were.
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                // getBoolean returns false when the key is absent, so the cache stays off unless
                // the meta-data sets it true.
                boolean logCache = ai.metaData.getBoolean("SydalioLogCache");
                if (logCache != cacheEnabled) {
                    cacheEnabled = logCache;
                    // On a first load this runs before the cache list exists, so this message is
                    // not cached.
                    SydalioLog.info("Sydalio Setting found: %s value: %s", "SydalioLogCache", logCache);
                }
            }
            if(DeviceInfo.isRobolectric()) {
                LogWriter.enabled = true;
            }
        } catch (Exception ignore) {
        }

        // Each call with the cache on starts a fresh list, dropping lines cached earlier; with it
        // off, an existing list is kept but appendLog stops adding to it.
        if (cacheEnabled)
            logCache = new ArrayList<String>(50);
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int value) {
        // Accepts only 2 to 7; setLevel(1), for example, keeps the old level and logs an error,
        // which is itself dropped when the level is above ERROR.
        if (value >= Log.VERBOSE && value <= Log.ASSERT)
            level = value;
        else
            error("Invalid LogLevel [%d] it should be Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR or Log.ASSERT", value);
    }

    public static void setPrintExceptions(boolean value) {
        printExceptions = value;
    }

    public static boolean isPrintExceptions() {
        return printExceptions;
    }

    public static void setLevelByName(String value) {
        // Case-insensitive, so "Warn", "W" and "warning" all select WARN; an unknown name keeps
        // the current level.
        if (value.compareToIgnoreCase("v") == 0 || value.compareToIgnoreCase("verbose") == 0)
            setLevel(Log.VERBOSE);
        else if (value.compareToIgnoreCase("d") == 0 || value.compareToIgnoreCase("debug") == 0)
            setLevel(Log.DEBUG);
        else if (value.compareToIgnoreCase("i") == 0 || value.compareToIgnoreCase("info") == 0)
            setLevel(Log.INFO);
        else if (value.compareToIgnoreCase("w") == 0 || value.compareToIgnoreCase("warning") == 0 || value.compareToIgnoreCase("warn") == 0)
            setLevel(Log.WARN);
        else if (value.compareToIgnoreCase("e") == 0 || value.compareToIgnoreCase("error") == 0)
            setLevel(Log.ERROR);
        else if (value.compareToIgnoreCase("a") == 0 || value.compareToIgnoreCase("assert") == 0)
            setLevel(Log.ASSERT);
        else
            error("Invalid LogLevel [%s] it should be 'V' (verbose), 'D' (debug), 'I' (info),'W' (warn), 'E' (error) or 'A' (assert)", value);
    }

    public static void verbose(String format, Object... args) {
        if (level <= Log.VERBOSE) {
            try {
                // The message is formatted twice, once for LogWriter and once for the cache; if
                // formatting throws, neither gets it and the error template is written instead.
                LogWriter.verbose(tag, String.format(Locale.US, format, args));
                appendLog("V", String.format(Locale.US, format, args));
            } catch (Exception ignore) {
                LogWriter.error(tag, String.format(Locale.US, errorFormat, format, Arrays.toString(args)));
            }
        }
    }

    // only formats and caches the message, nothing is written to the log
    public static void debug(String format, Object... args) {
        if (level <= Log.DEBUG) {
            try {
                String.format(Locale.US, format, args);
                appendLog("D", String.format(Locale.US, format, args));
            } catch (Exception ignore) {
                LogWriter.error(tag, String.format(Locale.US, errorFormat, format, Arrays.toString(args)));
            }
        }
    }

    public static void info(String format, Object... args) {
        if (level <= Log.INFO) {
            try {
                LogWriter.info(tag, String.format(Locale.US, format, args));
                appendLog("I", String.format(Locale.US, format, args));
            } catch (Exception ignore) {
                LogWriter.error(tag, String.format(Locale.US, errorFormat, format, Arrays.toString(args)));
            }
        }
    }

    public static void warn(String format, Object... args) {
        if (level <= Log.WARN) {
            try {
                // Unlike the other levels, LogWriter.warn still reaches logcat while LogWriter
                // output is off.
                LogWriter.warn(tag, String.format(Locale.US, format, args));
                appendLog("W", String.format(Locale.US, format, args));
            } catch (Exception ignore) {
                LogWriter.error(tag, String.format(Locale.US, errorFormat, format, Arrays.toString(args)));
            }
        }
    }

    public static void error(String format, Object... args) {
        if (level <= Log.ERROR) {
            try {
                LogWriter.error(tag, String.format(Locale.US, format, args));
                appendLog("E", String.format(Locale.US, format, args));
            } catch (Exception ignore) {
                LogWriter.error(tag, String.format(Locale.US, errorFormat, format, Arrays.toString(args)));
            } finally {
                // The finally block runs whether or not formatting failed, so stack traces are
                // written even for a broken format; null arguments fail the instanceof test and
                // are skipped.
                if (printExceptions) {
                    for (Object arg : args) {
                        if (arg instanceof Exception) {
                            StringWriter sw = new StringWriter();
                            ((Exception) arg).printStackTrace(new PrintWriter(sw));
                            LogWriter.error(tag, sw.toString());
                        }
                    }
                }
            }
        }
    }

    private static void appendLog(String type, String text) {
        // Both checks matter: inside loadSettings the flag becomes true before the list is
        // created.
        if (cacheEnabled && logCache != null)
            synchronized (logCache) {
                // Uses the default locale, unlike the messages themselves; a cached line looks
                // like "W; text".
                String data = String.format(Locale.getDefault(), "%s; %s", type, text);
                // Keeps at most 50 lines: once 50 are held, the oldest, at index 0, is removed
                // before the new one is added.
                if (logCache.size() >= 50)
                    logCache.remove(0);
                logCache.add(data);
            }
    }
}
