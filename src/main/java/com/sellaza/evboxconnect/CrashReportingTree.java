/*
 * Timber tree that forwards log calls to Firebase Crashlytics. Each message is written as a
 * "[tag]: message" log line, and any attached throwable is recorded as a non-fatal exception.
 * Instabug setup in the constructor depends on a string check.
 */
package com.sellaza.evboxconnect;

import android.app.Application;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;

import kotlin.text.StringsKt;

import timber.log.Timber;

public final class CrashReportingTree extends Timber.Tree {
    public CrashReportingTree(Application app) {
        super();
        if (!StringsKt.contains("prod", "prod", true)) {
            new Instabug.Builder(app, "YOUR_INSTABUG_APP_TOKEN")
                    .setInvocationEvents(InstabugInvocationEvent.SHAKE, InstabugInvocationEvent.SCREENSHOT).build();
        }
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Verbose and debug messages are dropped. Info, warn, error and assert messages are sent.
        // A null tag or message prints as "null".
        if (priority != Log.VERBOSE && priority != Log.DEBUG) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("[" + tag + "]: " + message);
            if (t != null) {
                crashlytics.recordException(t);
            }
        }
    }
}
