/*
 * Forwards each call to the LiveData helpers and connection labels of this package. Kotlin callers
 * get receiver-style functions, and Java callers get the same helpers under distinct names.
 */
package com.sellaza.evboxconnect.liveData

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.connection.ConnectionInfo

fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) =
    LiveDataExtensionsKt.observe(this, liveData, body)

@JvmName("observeWith")
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) =
    LiveDataExtensionsKt.observe(owner, liveData, body)

fun LifecycleOwner.observeFailure(liveData: LiveData<Failure?>, body: (Failure?) -> Unit) =
    LiveDataExtensionsKt.observeFailure(this, liveData, body)

/**
 * Renamed to avoid the same clash with the observeFailure extension.
 */
@JvmName("observeFailureWith")
fun observeFailure(owner: LifecycleOwner, liveData: LiveData<Failure?>, body: (Failure?) -> Unit) =
    LiveDataExtensionsKt.observeFailure(owner, liveData, body)

fun TextView.refreshConnectionLabels(connectionInfo: ConnectionInfo?, isOnline: Boolean?) =
    ConnectionLabels.refreshConnectionLabels(this, connectionInfo, isOnline)
