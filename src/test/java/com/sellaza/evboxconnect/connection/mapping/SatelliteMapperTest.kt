/*
 * Checks how SatelliteMapper turns scanned satellites and kWh meter addresses into list rows, and
 * how a row becomes a pairing payload. Each case compares a list of the mapped fields, so one
 * assertion covers id, type, connection type and icon together.
 */
package com.sellaza.evboxconnect.connection.mapping

import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconnect.R
import org.junit.Assert.assertEquals
import org.junit.Test

class SatelliteMapperTest {

    @Test
    fun satellitesBecomeRowsAndPairingPayloads() {
        val found = SatelliteMapper.toViewModel(EVBSatellite("SmartGrid", "0042", 150), ConnectionType.RF)
        assertEquals(listOf("0042", "SmartGrid", ConnectionType.RF, R.drawable.ic_signal_three),
            listOf(found.id, found.type, found.connectionType, found.rowIcon))
        // The payload joins the type and the id with a dot.
        assertEquals("SmartGrid.0042", SatelliteMapper.toPairPayload(found))

        val unnamed = SatelliteMapper.toViewModel(EVBSatellite(), ConnectionType.RS)
        assertEquals(listOf("", "ChargeBox", R.drawable.ic_signal_none), listOf(unnamed.id, unnamed.type, unnamed.rowIcon))

        val meter = SatelliteMapper.toViewModel(EVBConnectorKWhMeterAddress("77", true), ConnectionType.RS)
        assertEquals(listOf("77", "ChargeBox", R.drawable.ic_device_hub), listOf(meter.id, meter.type, meter.rowIcon))
    }
}
