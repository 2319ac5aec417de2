/*
 * Holds Wi-Fi flags, an integer rssi and a lastOnline value that may be null.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EVBWifiConnection(
    val available: Boolean,
    val configured: Boolean,
    val network: Boolean,
    val rssi: Int,
    val lastOnline: Int?
)
