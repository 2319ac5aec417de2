package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

@SuppressWarnings("UnusedDeclaration")
public final class AppLocalizer {

    /**
     * Plural rule enumeration
     */
    public enum PluralCategory {
        /** Plural category for zero */
        Zero,
        /** Plural category for one */
        One,
        /** Plural category for two */
        Two,
        /** Plural category for few */
        Few,
        /** Plural category for many */
        Many,
        /** Plural category for other */
        Other
    }

    /**
     * Returns true only when strings are loaded and the SDK is enabled; otherwise it warns and
     * returns false. Stack index 3 skips the frames above isReady so the warning names the calling
     * API method; adding a wrapper in between would shift which method gets named.
     */
    private static boolean isReady() {
        if(!isLoaded() || !isEnabled())
            SydalioLog.warn("Call to method %s before Sydalio has been initialized!",
                    Thread.currentThread().getStackTrace()[3].getMethodName());
        else
            return true;
        return false;
    }

    /**
     * Returns true if the SDK is enabled.
     *
     * @return true if sdk is enabled
     */
    public static boolean isEnabled() {
        return SydalioCore.getInstance().enabled;
    }

    /**
     * Returns true if sydalio was initialized and the strings have been loaded.
     *
     * @return true if strings are already loaded
     */
    public static boolean isLoaded() {
        return SydalioCore.getInstance().loaded;
    }

    /**
     * Reloads the strings if Sydalio is ready.
     */
    public static void reload() {
        if (isReady()) {
            SydalioCore.getInstance().reload();
        }
    }

    /**
     * Initializes Sydalio with the given context and returns once the strings have been loaded.
     *
     * @param appContext the application context
     */
    public static void init(Context appContext) {
        final SydalioCore core = SydalioCore.getInstance();
        // Runs before the null check below; loadSettings catches its own exceptions, so a null
        // context only skips the log settings here.
        SydalioLog.loadSettings(appContext);
        // Under Robolectric, loading runs on the calling thread.
        if (DeviceInfo.isRobolectric()) {
            SydalioLog.info("Robolectric found -> disable background threads!");
            core.useBackgroundThreads = false;
        }
        if (appContext == null) {
            SydalioLog.error("Error 162 - context can not be null");
            return;
        }
        // If loading ran on this thread, core.loaded may already be true and the wait below never
        // blocks.
        Runnable load = new BlockingRunnable(core, core, appContext);
        if (core.useBackgroundThreads)
            core.runInBackground(load);
        else
            load.run();

        // The loop re-checks core.loaded after every wakeup, so init returns only once loading has
        // finished. An interrupt ends the wait and is swallowed, so init then returns even if
        // loading has not finished.
        synchronized (load) { // wait until loading has finished
            try {
                while (!core.loaded) {
                    load.wait();
                }
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Any object that is not a TextView is logged as an error and left unchanged; nothing is
     * thrown.
     */
    public static void setText(final Object textView, CharSequence text) {
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        } else {
            SydalioLog.error("Sydalio: SetText error (2). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * When ready, the text comes from Sydalio and the resource entry name is stored on the view
     * under SYDALIO_TEXT_STRINGID_KEY. Before that, the plain Android resource is used and no tag
     * is set.
     */
    public static void setTextResource(final Object textView, int stringId) {
        if (textView instanceof TextView) {
            if (isReady()) {
                SydalioCore core = SydalioCore.getInstance();
                TextView tv = ((TextView) textView);
                tv.setText(core.getString(stringId, null));
                tv.setTag(R.id.SYDALIO_TEXT_STRINGID_KEY, core.resources.getResourceEntryName(stringId));
            } else {
                ((TextView) textView).setText(stringId);
            }

        } else {
            SydalioLog.error("Sydalio: SetText error (1). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Same rule as setTextResource, applied to the hint and SYDALIO_HINT_STRINGID_KEY.
     */
    public static void setHintResource(Object textView, int hintId) {
        if (textView instanceof TextView) {
            if (isReady()) {
                SydalioCore core = SydalioCore.getInstance();
                TextView tv = ((TextView) textView);
                tv.setHint(core.getString(hintId, null));
                tv.setTag(R.id.SYDALIO_HINT_STRINGID_KEY, core.resources.getResourceEntryName(hintId));
            } else {
                ((TextView) textView).setHint(hintId);
            }
        } else {
            SydalioLog.error("Sydalio: SetHint error (2). Contact support and/or use @NoSydalio for your class");
        }
    }

    /**
     * Creates a localizing context wrapper for the given base context.
     *
     * @param base the context to wrap
     * @return the localized wrapper context
     */
    public static SydalioContextWrapper createLocalizer(Context base) {
        return new SydalioContextWrapper(base);
    }

    /**
     * Triggers a sync. If Sydalio is not ready the callback receives false.
     *
     * @param callback receives the result, may be null
     */
    public static void sync(LoadCallback callback) {
        // A null callback is allowed; when not ready it simply gets no result.
        if (isReady())
            SydalioCore.getInstance().sync(null, null, callback);
        else
        if(callback != null)
            callback.onResult(false);
    }

    public static void setHint(Object textView, CharSequence text) {
        if (textView instanceof TextView) {
            ((TextView) textView).setHint(text);
        } else {
            SydalioLog.error("Sydalio: SetHint error (1). Contact support and/or use @NoSydalio for your class");
        }
    }

    public static void localizeMenu(Object inflater, int menuId, Menu menuObj) {
        if (isReady()) {
            SydalioCore core = SydalioCore.getInstance();
            // A LocalizingMenuInflater already localizes in its inflate, so skipping it here keeps
            // the menu from being localized twice.
            if (!(inflater instanceof LocalizingMenuInflater))
                core.localizeMenu(menuId, menuObj, true);
        }
    }


    /**
     * Localizes a bottom navigation menu with the given menu resource.
     *
     * @param menuId  the menu resource id
     * @param menuObj the menu to localize
     */
    public static void localizeBottomNavigationMenu(int menuId, Menu menuObj) {
        if (isReady()) {
            SydalioCore core = SydalioCore.getInstance();
                SydalioLog.info("localize BottomNavigationMenu!");
                core.localizeMenu(menuId, menuObj, false);
        }
    }

    public static MenuInflater wrapMenuInflater(Context context, MenuInflater menuInflater) {
        // Called only for its warning; the inflater is wrapped whether or not Sydalio is ready.
        isReady();
        SydalioCore.getInstance().updateContext(context);
        return new LocalizingMenuInflater(context, menuInflater);
    }

    public static String getLocalizedString(Object context, int resId) {
        if (isReady())
            return SydalioCore.getInstance().getString(resId, null);
        else {
            // Before Sydalio is ready, the string is read straight from the app resources.
            return SydalioCore.getResourceString(context, resId);
        }
    }

    public static String translateString(String text, String key) {
        if (isReady())
            return SydalioCore.getInstance().translate(text, key);
        else
            return text;
    }

    /**
     * Before Sydalio is ready, this returns a placeholder rather than the text, e.g. id 42 gives
     * "resource id: 42".
     */
    public static String getStringById(int stringId, String key) {
        if (isReady())
            return SydalioCore.getInstance().getString(stringId, key);
        else
            return "resource id: " + stringId;
    }

    public static String getStringFormatted(int stringId, String key, Object ... args) {
        if (isReady())
            return SydalioCore.getInstance().getFormattedString(stringId, key, args);
        else
            return "resource id: " + stringId;
    }

    public static String getVersion() {
        return "3.0.113";
    }

}
