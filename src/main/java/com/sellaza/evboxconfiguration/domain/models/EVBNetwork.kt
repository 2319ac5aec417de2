package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.domain.EVBEnum

/**
 * A class that represent a WI-FI network model
 *
 */
data class EVBNetwork(
    val ssid: String? = null,
    val macAddress: String? = null,
    val channel: Int? = null,
    val mode: EVBEnum.Companion.WifiMode? = null,
    val rssi: Int? = null,
    val authentication: List<EVBEnum.Companion.AuthSuite>? = null,
    val unicastCiphers: List<EVBEnum.Companion.Ciphers>? = null,
    val groupCiphers: List<EVBEnum.Companion.Ciphers>? = null
) : EVBResponse
