/*
 * Runnable that runs SydalioCore.loadInternal while holding its own monitor, then calls notifyAll
 * so threads waiting on this object wake once loading returns.
 */
package com.sydalio.android;

import android.content.Context;

final class BlockingRunnable implements Runnable {
    final SydalioCore owner;
    final Context context;

    BlockingRunnable(SydalioCore caller, SydalioCore owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        synchronized (this) {
            SydalioCore.loadInternal(owner, context);
            notifyAll();
        }
    }
}
