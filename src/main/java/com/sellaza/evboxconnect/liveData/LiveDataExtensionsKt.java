/*
 * Attaches a lambda to a LiveData through LambdaObserver, bound to the owner's lifecycle; each
 * call registers a new observer.
 */
package com.sellaza.evboxconnect.liveData;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sellaza.evboxconnect.domain.common.Failure;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LiveDataExtensionsKt {
    public static final <T, L extends LiveData<T>> void observe(LifecycleOwner owner, L liveData, Function1<? super T, Unit> body) {
        liveData.observe(owner, new LambdaObserver(body));
    }

    /**
     * A MutableLiveData is set to null first, so an old failure is not replayed. The new observer
     * then receives that null while the owner is active, so body must accept null. setValue needs
     * the main thread.
     */
    public static final <L extends LiveData<Failure>> void observeFailure(LifecycleOwner owner, L liveData, Function1<? super Failure, Unit> body) {
        // Clear the current value before observing
        if (liveData instanceof MutableLiveData) {
            ((MutableLiveData) liveData).setValue(null);
        }
        liveData.observe(owner, new LambdaObserver(body));
    }
}
