package com.sellaza.evboxconnect.text2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A {@code MutableLiveData} that notifies its {@code Observer} only once for each new value.
 *
 * This will notify an {@code Observer} only once until {@code setValue} is called again.
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {

    /**
     * True from setValue until one observer has received that value.
     */
    private val pending: AtomicBoolean = AtomicBoolean(false)

    /**
     * Adds directly the value to the data and notifies all observers.
     */
    override fun setValue(value: T?) {
        // Set before super.setValue so the wrapper below sees the pending flag when notified.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Adds an observed to the data that triggers an action one and ONLY ONE time.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Timber.e("DEBUG: Multiple observers registered but only one will be notified of changes.")
        }
        // Only the first wrapper to see a value consumes it; the others skip it.
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) observer.onChanged(t)
        })
    }

    companion object
}
