/*
 * Formats a meter serial number and connector flag as text, in either dot or comma form.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EVBConnectorKWhMeterAddress(
        val serialnumber: String,
        val usesConnector: Boolean,
        val usesCommaFormat: Boolean = false
) {
    /**
     * Example: serial 123 with usesConnector true gives "1,123" in comma form and "123.1"
     * otherwise.
     */
    override fun toString() = if (usesCommaFormat) "${if (usesConnector) 1 else 0},$serialnumber" else "$serialnumber.${if (usesConnector) 1 else 0}"
}
