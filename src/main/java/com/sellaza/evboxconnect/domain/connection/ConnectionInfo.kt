/*
 * Holds a snapshot of connection status and derives the active link type and a per-link online
 * flag from its raw fields.
 */
package com.sellaza.evboxconnect.domain.connection

data class ConnectionInfo(
    private val currentConnection: String?,
    val wifiSsid: String? = null,
    val wifiRssi: Int? = null,
    private val wifiAvailable: Boolean,
    private val wifiLastOnline: Int?,
    private val cellAvailable: Boolean,
    val cellSimCard: Boolean,
    private val cellLastOnline: Int?,
    val cellRssi: Int? = null) {

    enum class ConnectionType(val value: String) {
        WIFI("Wi-Fi"),
        CELL("Cellular"),
        NONE("none")
    }

    /**
     * Only an exact match with an enum's value string selects it; any other string, or null, gives
     * NONE.
     */
    val connectionType: ConnectionType
         get() = when (currentConnection) {
            ConnectionType.CELL.value -> ConnectionType.CELL
            ConnectionType.WIFI.value  -> ConnectionType.WIFI
            else -> ConnectionType.NONE
        }

     /**
      * A link counts as online when its last-online value is under 300, so 299 is online and 300
      * is not; null becomes Int.MAX_VALUE and counts as offline.
      */
     val isCellOnline: Boolean
        get() = (cellLastOnline ?: Int.MAX_VALUE) < 300

     val isWifiOnline: Boolean
        get() = (wifiLastOnline ?: Int.MAX_VALUE) < 300
}
