/*
 * Wi-Fi settings request tagged evbWifiSet, holding SSID, MAC, authentication and static IPv4 and
 * IPv6, all of which may be null.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EvbWifiSet(
    val ssid: String?,
    val macAddress: String?,
    val authentication: Authentication?,
    val staticIPv4: String?,
    val staticIPv6: String?
) : EvbFunction() {
    override fun getMessageId(): String = "evbWifiSet"
}
