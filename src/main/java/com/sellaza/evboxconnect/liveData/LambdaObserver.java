/*
 * Adapts a Kotlin Function1 to a LiveData Observer, passing each emitted value, null included,
 * straight to the callback.
 */
package com.sellaza.evboxconnect.liveData;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

final class LambdaObserver implements Observer {
    private final Function1 callback;

    LambdaObserver(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object t) {
        this.callback.invoke(t);
    }
}
