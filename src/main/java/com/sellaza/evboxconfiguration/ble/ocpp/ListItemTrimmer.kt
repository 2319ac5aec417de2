/*
 * Whitespace trim as a function object, applied to list items.
 */
package com.sellaza.evboxconfiguration.ble.ocpp

internal object ListItemTrimmer : (String) -> String {
    override fun invoke(listItem: String): String = listItem.trim()
}
