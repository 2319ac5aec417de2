package com.sellaza.evboxconfiguration.ble.ocpp

import com.sellaza.evboxconfiguration.domain.models.EVBSatellite

internal object SatelliteParser : (String) -> EVBSatellite? {
    /**
     * Fewer than two dot-separated parts yields null, which mapNotNull drops. The third part is
     * optional, so "S1.true" has no address.
     */
    override fun invoke(satellite: String): EVBSatellite? = satellite
        .split(".")
        .takeIf { it.size >= 2 }
        ?.let {
            EVBSatellite(
                name = it[0],
                enabled = it[1],
                address = it.getValueAtPositionOrNull(2)?.let { value -> kotlin.m0.o.c(value) }
            )
        }
}
