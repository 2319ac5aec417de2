/*
 * Holds the state of a WIFI connection as an EVBResponse, with every field nullable and defaulting
 * to null, so an instance can still be built when any value is absent.
 */
package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.domain.EVBEnum

/**
 * A class that represent the state of the WIFI connection
 *
 */
data class EVBNetworkStatus(
    val connection: EVBEnum.Companion.NetworkStatus? = null,
    val ssid: String? = null,
    val macAddress: String? = null,
    val channel: Int? = null,
    val rssi: Int? = null,
    val ipAddress: String? = null,
    val subnetMask: String? = null,
    val defaultGateWay: String? = null,
    val primaryDNS: String? = null,
    val secondaryDNS: String? = null,
    val staticIPv6: String? = null
) : EVBResponse {
    companion object {
        /**
         * Compile-time constant, so it can be used wherever a constant expression is required,
         * such as when branches or annotations.
         */
        const val ALTERNATIVE_MESSAGE_ID = "evbWifiStatusNotification"
    }
}
