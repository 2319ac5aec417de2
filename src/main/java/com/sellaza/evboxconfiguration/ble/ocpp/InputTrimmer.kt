/*
 * Function object that strips leading and trailing whitespace from a string.
 */
package com.sellaza.evboxconfiguration.ble.ocpp

internal object InputTrimmer : (String) -> String {
    override fun invoke(untrimmed: String): String = untrimmed.trim()
}
