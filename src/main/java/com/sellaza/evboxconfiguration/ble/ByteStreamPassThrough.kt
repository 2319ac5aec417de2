/*
 * Identity function that lets flatMap flatten the observable of observables from setupNotification
 * into one stream of notification byte arrays.
 */
package com.sellaza.evboxconfiguration.ble

import io.reactivex.Observable
import io.reactivex.functions.Function

object ByteStreamPassThrough : Function<Observable<ByteArray>, Observable<ByteArray>> {
    override fun apply(it: Observable<ByteArray>): Observable<ByteArray> {
        return it
    }
}
