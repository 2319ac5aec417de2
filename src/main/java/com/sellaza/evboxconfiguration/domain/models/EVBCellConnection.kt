/*
 * Carries cellular link flags and signal strength, plus a lastOnline value that may be null.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EVBCellConnection(
        val available: Boolean,
        val simCard: Boolean,
        val configured: Boolean,
        val network: Boolean,
        val rssi: Int,
        val lastOnline: Int?
)
