/*
 * Runnable that calls SydalioCore.loadContext for its stored context at level 1, whereas
 * ActivityLoadRunnable passes its own level plus one.
 */
package com.sydalio.android;

import android.content.Context;

final class ContextLoadRunnable implements Runnable {
    final SydalioCore owner;
    final Context context;

    ContextLoadRunnable(SydalioCore owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        SydalioCore.loadContext(owner, context, 1);
    }
}
