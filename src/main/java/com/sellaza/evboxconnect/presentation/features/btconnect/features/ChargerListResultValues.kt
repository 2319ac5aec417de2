/*
 * Lists the result states that ChargerListResult renders; each constant carries a mutable
 * deviceName map.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import androidx.annotation.Keep

@Keep
enum class ChargerListResultValues(var deviceName: Map<String, String>? = null) {
    SUCCESS,
    BLUETOOTH_NOT_FOUND_FAILURE,
    BLUETOOTH_OFF_FAILURE,
    BLUETOOTH_CONNECTION_FAILURE,
    WRONG_PIN
}
