/*
 * Enum in which each value string matches its constant name exactly.
 */
package com.sellaza.evboxconfiguration.domain.models

enum class SatelliteType(val value: String) {
    ChargeBox("ChargeBox"),
    SmartGrid("SmartGrid")
}
