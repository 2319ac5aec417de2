/*
 * Success handler for the ESP32 MTU request; logs the MTU value the request returned.
 */
package com.sellaza.evboxconfiguration.ble

import io.reactivex.functions.Consumer
import timber.log.Timber

object MtuSuccessLogger : Consumer<Int> {
    override fun accept(integer: Int?) {
        Timber.d("DEBUG mtu received ($integer)")
    }
}
