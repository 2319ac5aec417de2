package com.sellaza.evboxconfiguration.ble.ocpp

import com.sellaza.evboxconfiguration.domain.models.EVBSatellite

internal object SatelliteParser : (String) -> EVBSatellite? {
    /**
     * Fewer than two dot-separated parts yields null, which mapNotNull drops. The third part is
     * optional, so "S1.true" has no rssi.
     */
    override fun invoke(satellite: String): EVBSatellite? = satellite
        .split(".")
        .takeIf { it.size >= 2 }
        ?.let {
            EVBSatellite(
                type = it[0],
                serialnumber = it[1],
                rssi = it.getValueAtPositionOrNull(2)?.toIntOrNull()
            )
        }
}
