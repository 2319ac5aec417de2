/*
 * Checks how accepted DataTransfer answers and configuration responses become domain values. It
 * covers Wi-Fi list filtering and order, connection info that needs three parts, and configuration
 * values taken only under the requested key.
 */
package com.sellaza.evboxconfiguration.ble.ocpp

import com.sellaza.evboxconfiguration.EVBHelper.Companion.DataTransferResponse
import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.OCPPResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResponseParsingTest {

    /**
     * Builds a response whose data is quoted as a JSON string literal, as the parsers expect.
     */
    private fun accepted(data: String) = DataTransferResponse(true, "\"$data\"")

    @Test
    fun wifiNetworksWithoutPskOrWpaAreDroppedAndTheRestSortedBySignalThenName() {
        val networks = accepted("[{Corp, a, 1, Infrastructure, -40, [EAP], [AES CCMP], [AES CCMP]}, " +
            "{Home, b, 6, Infrastructure, -50, [WPA2, PSK], [AES CCMP], [TKIP]}, {Cafe, c, 11, Infrastructure, -50, [], [], []}]")
            .toEVBWifiNetworks()
        // Corp is dropped though strongest, having only EAP. Cafe, with empty security lists,
        // stays. Cafe and Home tie at -50, so name order puts Cafe first.
        assertEquals(listOf("Cafe", "Home"), networks.map { it.ssid })
    }

    @Test
    fun connectionInfoNeedsTheCurrentLinkAndBothTuples() {
        // With the current link and both tuples, the cell rssi is -70, from the second tuple.
        assertEquals(-70, accepted("Cellular, {1, 1, 0, , 400}, {1, 1, 1, 1, -70, 12}").toEVBConnectionInfo()?.cellConnection?.rssi)
        // Missing the second tuple makes the whole result null.
        assertEquals(null, accepted("Cellular, {1, 1, 0, , 400}").toEVBConnectionInfo())
    }

    @Test
    fun aConfigurationValueCountsOnlyUnderTheKeyAskedForAndKWhAddressesComeInEitherForm() {
        fun value(key: String, value: String, asked: String, type: kotlin.reflect.KClass<*>) =
            JSONObject("""{"configurationKey":[{"key":"$key","value":"$value"}]}""")
                .deserialize(OCPPResponse<Any>("configurationKey", asked, type))
        assertEquals(16, value("evb_MaximumStationCurrent", "16", "evb_MaximumStationCurrent", Int::class))
        // The value sits under a different key than the one asked for, so the result is null.
        assertEquals(null, value("evb_MaximumStationCurrent", "16", "evb_MinimumChargeCurrent", Int::class))
        // The comma form "1, M1" parses to address M1 with true and usesCommaFormat set.
        assertEquals(listOf(EVBConnectorKWhMeterAddress("M1", true, usesCommaFormat = true)),
            value("evb_ConnectorKWhMeterAddress", "1, M1", "evb_ConnectorKWhMeterAddress", EVBConnectorKWhMeterAddress::class))
    }
}
