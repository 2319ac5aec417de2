/*
 * Error handler for the ESP32 MTU request; it only logs the failure message at debug level.
 */
package com.sellaza.evboxconfiguration.ble

import io.reactivex.functions.Consumer
import timber.log.Timber

object MtuErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.d("DEBUG cannot se mtu ${throwable.message}")
    }
}
