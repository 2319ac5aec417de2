/*
 * Turns "serial.flag" into a meter address. The connector flag is true only for "1". Input without
 * a dot makes it[1] throw IndexOutOfBoundsException.
 */
package com.sellaza.evboxconfiguration.ble.ocpp

import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress

internal object KWhMeterAddressParser : (String) -> EVBConnectorKWhMeterAddress {
    override fun invoke(rawAddress: String): EVBConnectorKWhMeterAddress = rawAddress
        .split(".")
        .let {
            EVBConnectorKWhMeterAddress(
                serialnumber = it[0],
                usesConnector = it[1] == "1"
            )
        }
}
