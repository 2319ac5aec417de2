package com.sellaza.evboxconfiguration.domain.models

/**
 * A class that represent information about satellites
 *
 */
data class EVBSatelliteWrapper(
    val satellites: List<EVBSatellite>,
    val uuid: String,
) : EVBResponse
