package com.sellaza.evboxconfiguration.domain.models

/**
 * A class that represents the type and the serial number of a satellite
 *
 */
data class EVBSatellite(
    val type: String? = null,
    val serialnumber: String? = null,
    val rssi: Int? = null
) : EVBResponse
