/*
 * Turns an OCPP JSON reply into a typed value, steered by the OCPPResponse passed in as
 * responseData. Its wrapper key picks the branch. For GetConfiguration, its valueKey and castType
 * decide whether the first entry's "value" is read and how. String values go to local parsers for
 * satellite lists, kWh meter addresses and boot info. These split on commas and dots and use the
 * trimmer and parser function objects from this package. Unrecognised replies yield null.
 */
package com.sellaza.evboxconfiguration.ble.ocpp

import com.sellaza.evboxconfiguration.domain.models.EVBBootInfo
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDAC
import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconfiguration.domain.models.OCPPFunctions.GetConfiguration
import com.sellaza.evboxconfiguration.domain.models.OCPPFunctions.GetLocalListVersion
import com.sellaza.evboxconfiguration.domain.models.OCPPFunctions.GetRFModules
import com.sellaza.evboxconfiguration.domain.models.OCPPResponse
import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn
import com.sellaza.evboxconfiguration.domain.models.apn.toEVBApn
import com.sellaza.evboxconfiguration.domain.models.toEVBCCIDAC
import org.json.JSONObject

/**
 * A missing key makes the org.json getters throw JSONException; they do not return null.
 */
internal fun JSONObject.deserialize(responseData: Any?): Any? {
    val requestedResponse: OCPPResponse<*>? = responseData as? OCPPResponse<*>
    val valueWrapperKey = requestedResponse?.valueWrapperKey

    return when {
        valueWrapperKey == GetConfiguration.wrapperKey -> {
            val array = getJSONArray(GetConfiguration.wrapperKey)
            // Only the first array entry is looked at, and an empty array gives null.
            val obj = if (array.length() > 0) array.getJSONObject(0) else null

            // The key must equal valueKey exactly, case included. Otherwise the result is null,
            // even if a later entry holds that key.
            if (obj != null && obj.has("key") && obj.getString("key").equals(requestedResponse?.valueKey, ignoreCase = false)) {
                // Any other castType, null included, returns the raw string. The satellite and
                // meter types come back as lists, not as single objects.
                when (requestedResponse?.castType) {
                    Int::class -> obj.getInt("value")
                    Long::class -> obj.getLong("value")
                    Double::class -> obj.getDouble("value")
                    Boolean::class -> obj.getBoolean("value")
                    EVBSatellite::class -> parseSatellites(obj.getString("value"))
                    EVBConnectorKWhMeterAddress::class -> parseKWhMeterAddresses(obj.getString("value"))
                    EVBBootInfo::class -> obj.getString("value").toEVBBootInfo()
                    EVBApn::class -> obj.getString("value").toEVBApn()
                    EVBCCIDAC::class -> obj.getString("value").toEVBCCIDAC()
                    else -> obj.getString("value")
                }
            } else {
                null
            }
        }
        valueWrapperKey == GetLocalListVersion.wrapperKey -> {
            getInt(GetLocalListVersion.wrapperKey)
        }
        valueWrapperKey == GetRFModules.wrapperKey -> {
            // True only when the field is exactly "Accepted".
            getString(valueWrapperKey) == "Accepted"
        }
        else -> null
    }
}

private fun parseKWhMeterAddresses(value: String): List<EVBConnectorKWhMeterAddress> {
    if (value.isBlank()) {
        return ArrayList()
    }

    val trimmedValue = value
        .split(",")
        .map(String::trim)

    // The first item decides the format. With a dot, every item is "serial.flag", so "E1.1, E2.0"
    // gives two addresses. Without a dot, the value reads "flag,serial": "1, ABC123" gives one
    // address with serial "ABC123", usesConnector true and usesCommaFormat set.
    trimmedValue[0].contains(".").let { valueIncludeProtocol ->
        if (valueIncludeProtocol) {
            return trimmedValue.asSequence()
                .map(InputTrimmer)
                .map(KWhMeterAddressParser)
                .toList()
        } else {
            return listOf(
                EVBConnectorKWhMeterAddress(
                    serialnumber = trimmedValue[1],
                    usesConnector = trimmedValue[0] == "1",
                    usesCommaFormat = true
                )
            )
        }
    }
}

private fun parseSatellites(value: String): List<EVBSatellite> {
    if (value.isBlank()) {
        return ArrayList()
    }

    // Bracketed groups survive the comma split as single items. Items with fewer than two
    // dot-separated parts are dropped by mapNotNull.
    return value.normalizeListString()
        .split(",")
        .map(String::trim)
        .asSequence()
        .map(ListItemTrimmer)
        .mapNotNull(SatelliteParser)
        .toList()
}

// Strips surrounding quotes and turns the commas inside [...] groups into semicolons,
// so that splitting on commas keeps each group together.
private fun String.normalizeListString(): String {
    // Only the start is checked for a quote, and then the first and last characters are both
    // removed.
    val unquotedString = if (startsWith("\"")) {
        substring(1, length - 1)
    } else {
        this
    }

    var resultString = unquotedString
    // Matching is non-greedy, so each [...] group is found separately. The brackets are dropped
    // along with the commas, so "[a,b]" becomes "a;b", and every occurrence of the same group text
    // is replaced.
    val regex = "\\[(.*?)\\]".toRegex()

    regex.findAll(unquotedString)
        .map { it.groupValues }
        .forEach { matchValues ->
            resultString = resultString.replace(
                matchValues[0],
                matchValues[1].replace(",", ";")
            )
        }

    return resultString
}

/**
 * All spaces are removed before splitting, including those inside fields. The first four fields
 * are required, and fewer makes indexing throw. Fields five and six are optional, so "X,Y,1,2"
 * gives a null firmwareVersion and a null version1.
 */
internal fun String.toEVBBootInfo(): EVBBootInfo =
    replace(" ", "")
        .split(",")
        .map(String::trim).let { bootInfoValues ->
            EVBBootInfo(
                manufacturer = bootInfoValues[0],
                model = bootInfoValues[1],
                serialNumberEVB = bootInfoValues[2],
                serialNumberPCB = bootInfoValues[3],
                firmwareVersion = bootInfoValues.getValueAtPositionOrNull(4),
                version1 = bootInfoValues.getValueAtPositionOrNull(5)
            )
        }

/**
 * Returns null instead of throwing when position is at or beyond the end.
 */
internal fun <E> List<E>.getValueAtPositionOrNull(position: Int): E? = if (size > position) {
    this[position]
} else {
    null
}
