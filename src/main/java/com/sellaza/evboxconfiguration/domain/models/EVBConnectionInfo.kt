/*
 * Groups a current-connection string with the Wi-Fi and cellular connection details.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EVBConnectionInfo(
        val currentConnection: String,
        val wifiConnection: EVBWifiConnection,
        val cellConnection: EVBCellConnection
)
