/*
 * Turns the text payload of a DataTransferResponse into domain models. deserialize picks one
 * converter based on the requested KClass. Most converters first return an empty list, a default
 * model or null when status is false or there is no data. They then use normalizeList to drop
 * surrounding quotes and flatten bracketed sub-lists, split on commas and read each field by its
 * fixed position. List responses are first cut into {...} records by extractBraceGroups, and
 * connection info is split by a regex into a head and two brace tuples that parseTuple reads.
 */
package com.sellaza.evboxconfiguration.ble.ocpp

import com.sellaza.evboxconfiguration.EVBHelper
import com.sellaza.evboxconfiguration.domain.EVBEnum
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBCellConnection
import com.sellaza.evboxconfiguration.domain.models.EVBConnectionInfo
import com.sellaza.evboxconfiguration.domain.models.EVBConnectionInfoWrapper
import com.sellaza.evboxconfiguration.domain.models.EVBEmptyResponse
import com.sellaza.evboxconfiguration.domain.models.EVBGlobalConfig
import com.sellaza.evboxconfiguration.domain.models.EVBLEDIdleConfigurationResponse
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconfiguration.domain.models.EVBSatelliteWrapper
import com.sellaza.evboxconfiguration.domain.models.EVBServer
import com.sellaza.evboxconfiguration.domain.models.EVBWifiConnection
import kotlin.reflect.KClass

/**
 * Each brace group becomes one card: the first field as text and the second as an Int, or null if
 * it is not numeric. For example, {abc,5}{def,x} gives ("abc",5) and ("def",null). A group with
 * only one field makes list[1] throw.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBCards(): List<EVBCard> {
    val messages = arrayListOf<EVBCard>()
    // Parsing stops early only when status is exactly false.
    if (status == false || data.isNullOrEmpty()) {
        return messages
    }

    return extractBraceGroups(this).asSequence().map { message ->
        val list = normalizeList(message).split(",").map { item ->
            item.trim()
        }
        EVBCard(list[0], list[1].toIntOrNull())
    }.toList()
}

/**
 * Reads 21 comma-separated fields in a fixed order. Any response with fewer than 21 fields throws
 * when a missing index is read.
 */
private fun toEVBGlobalConfig(response: EVBHelper.Companion.DataTransferResponse): EVBGlobalConfig {
    // Missing or empty data, quoted or not, gives the default config.
    if (response.status == false || normalizeList(response.data.orEmpty()).isBlank()) {
        return EVBGlobalConfig()
    }

    // convert to a list of trimmed strings
    val list = normalizeList(response.data.toString())
        .split(",")
        .map { item ->
            item.trim()
        }

    // Enum fields are matched by comparing the enum's toString to the field text, ignoring case.
    // Text that matches nothing leaves the property null, and non-numeric numbers also become
    // null.
    return EVBGlobalConfig().apply {
        carReconnectCharge = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[0].trim(), true)
        }
        debugValues = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[1].trim(), true)
        }
        elaadFunction = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[2].trim(), true)
        }
        evbFunction = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[3].trim(), true)
        }
        phaseCurrentMaximum = list[4].toIntOrNull()
        phaseCurrentMinimum = list[5].toIntOrNull()
        skipAuthorize = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[6].trim(), true)
        }
        virtualCardId = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[7].trim(), true)
        }
        defaultChargingDelay = list[8].toIntOrNull()
        externCurrentLoss = EVBEnum.Companion.Loss.values().find {
            it.toString().equals(list[9].trim(), true)
        }
        autoStart = EVBEnum.Companion.YesNoAutostart.values().find {
            it.toString().equals(list[10].trim(), true)
        }
        cablePlugIn = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[11].trim(), true)
        }
        connectorList = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[12].trim(), true)
        }
        extraMeterValues = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[13].trim(), true)
        }
        gpsValues = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[14].trim(), true)
        }
        offlineOnlyListed = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[15].trim(), true)
        }
        autoStop = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[16].trim(), true)
        }
        smartChargePause = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[17].trim(), true)
        }
        useBackend = EVBEnum.Companion.YesNo.values().find {
            it.toString().equals(list[18].trim(), true)
        }
        maxConnectors = list[19].toIntOrNull()
        // Field 20 is kept as raw text, and any fields after it are ignored.
        unknown = list[20]
    }
}

/**
 * Needs at least four fields. The fourth uses toInt, so a non-numeric value throws here instead of
 * becoming null.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBIdleConfigurationResponse(): EVBLEDIdleConfigurationResponse {
    if (status == false || data.isNullOrEmpty()) {
        return EVBLEDIdleConfigurationResponse()
    }

    // convert to a list of trimmed strings
    val list = normalizeList(data.toString())
        .split(",")
        .map { item ->
            item.trim()
        }

    return EVBLEDIdleConfigurationResponse(
        list[0],
        list[1],
        list[2],
        list[3].toInt())
}

/**
 * Field 1 is matched to a Version entry ignoring case, or null when none matches. Field 2 becomes
 * an Int or null.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBServer(): EVBServer {
    if (status == false || data.isNullOrEmpty()) {
        return EVBServer()
    }

    // convert to a list of trimmed strings
    val list = normalizeList(data.toString())
        .split(",")
        .map { item ->
            item.trim()
        }

    return EVBServer(
        list[0],
        EVBEnum.Companion.Version.values().find {
            it.toString().equals(list[1].trim(), true)
        },
        list[2].toIntOrNull(),
        list[3]
    )
}


/**
 * Same brace-group parsing as toEVBCards.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBSatellites(): List<EVBSatellite> {
    val messages = arrayListOf<EVBSatellite>()

    if (status == false || data.isNullOrEmpty()) {
        return messages
    }

    // convert a string response into a list of string responses
    return extractBraceGroups(this).asSequence().mapNotNull { message ->
        val list = normalizeList(message).split(",").map { item ->
            item.trim()
        }
        // Groups with fewer than three fields are dropped instead of throwing.
        if (list.size < 3) null else EVBSatellite(list[0], list[1], list[2].toIntOrNull())
    }.toList()
}

/**
 * A failed or empty response still produces a wrapper, holding an empty list.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBSatelliteWrapper(
    messageId: String): EVBSatelliteWrapper {
    val satelliteList = toEVBSatellites()
    return EVBSatelliteWrapper(satelliteList, messageId)
}

/**
 * Returns null, not a wrapper, whenever toEVBConnectionInfo cannot build a result.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBConnectionInfoWrapper(
    messageId: String): EVBConnectionInfoWrapper? {
    return toEVBConnectionInfo()?.let {
        EVBConnectionInfoWrapper(it, messageId)
    }
}

fun EVBHelper.Companion.DataTransferResponse.toEVBWifiNetworkStatus(): EVBNetworkStatus {
    if (status == false || data.isNullOrEmpty()) {
        return EVBNetworkStatus()
    }

    // convert to a list of trimmed strings
    val list = normalizeList(data.toString())
        .split(",")
        .map { item -> item.trim() }

    // Needs 11 fields. Status text that matches no NetworkStatus entry becomes DISCONNECTED.
    return EVBNetworkStatus(
        EVBEnum.Companion.NetworkStatus.values().find {
            it.toString().equals(list[0].trim(), true)
        }?: EVBEnum.Companion.NetworkStatus.DISCONNECTED,
        list[1],
        list[2],
        list[3].toIntOrNull(),
        list[4].toIntOrNull(),
        list[5],
        list[6],
        list[7],
        list[8],
        list[9],
        list[10]
    )
}

/**
 * Only status is checked here. Null data gives no brace groups and so returns an empty list.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBWifiNetworks(): List<EVBNetwork> {
    if (status == false) {
        return arrayListOf()
    }

    val messages = extractBraceGroups(this).map { networkCsv ->
        // convert to a list of trimmed strings
        val list = normalizeList(networkCsv)
            .split(",")
            .map { item -> item.trim() }

        EVBNetwork(
            list[0],
            list[1],
            list[2].toIntOrNull(),
            EVBEnum.Companion.WifiMode.values().find {
                it.toString().equals(list[3].trim(), true)
            },
            list[4].toIntOrNull(),
            list[5].split(";").mapNotNull { item ->
                EVBEnum.Companion.AuthSuite.values().find {
                    it.toString().equals(item.trim(), true)
                }
            },
            list[6].split(";").mapNotNull { item ->
                EVBEnum.Companion.Ciphers.values().find {
                    it.toString().equals(item.trim(), true)
                }
            },
            list[7].split(";").mapNotNull { item ->
                EVBEnum.Companion.Ciphers.values().find {
                    it.toString().equals(item.trim(), true)
                }
            }
        )
    }.filter { message ->
        message.authentication != null && (message.authentication.any { item ->
            item == EVBEnum.Companion.AuthSuite.PSK ||
                    item == EVBEnum.Companion.AuthSuite.WPA ||
                    item == EVBEnum.Companion.AuthSuite.WPA2
        } || message.authentication.isEmpty())
    }.toList().sortedWith(compareByDescending<EVBNetwork> { network ->
        network.rssi
    }.thenBy { network ->
        network.ssid
    })

    return messages
}

/**
 * Expects a head followed by exactly two trailing brace tuples, the first for wifi and the second
 * for cellular.
 */
fun EVBHelper.Companion.DataTransferResponse.toEVBConnectionInfo(): EVBConnectionInfo? {
    // a list of group captured as indices
    val regex = """^(.*),(\{.*?\}),(\{.*?\})$""".toRegex()

    if (status == false || data.isNullOrEmpty()) {
        return null
    }

    // remove the string quotes, e.g. "1,2,1......."
    val message = if (data.startsWith("\"")) data.substring(1, data.length - 1) else data

    // list of extracted values
    val result = mutableListOf<String>()

    // Whitespace is removed first, so {1, 0} still matches the comma pattern.
    val sanitizedData = message.trim().replace("""\s""".toRegex(), "")
    regex.findAll(sanitizedData).forEach { match ->
        if (match.groupValues.size > 3) {
            match.groupValues[1].let(result::add)
            match.groupValues[2].let(result::add)
            match.groupValues[3].let(result::add)
        }
    }

    if (result.isEmpty()) {
        return null
    }

    // Needs five values. A flag is true only for "1". For example, {1,0,1,,-60} gives true, false,
    // true, 0, -60: an empty fourth value becomes 0, but a non-numeric one throws.
    val wifiConnection = parseTuple(result[1]).let {w ->
        if (w.size < 5)
            null
        else
            EVBWifiConnection(
                w[0] == "1",
                w[1] == "1",
                w[2] == "1",
                if (w[3].isEmpty()) 0 else w[3].toInt(),
                w[4].toIntOrNull()
            )
    }

    // Needs six values. The fifth uses toInt, so an empty or non-numeric value throws.
    val cellularConnection = parseTuple(result[2]).let {c ->
        if (c.size < 6)
            null
        else
            EVBCellConnection(
                c[0] == "1",
                c[1] == "1",
                c[2] == "1",
                c[3] == "1",
                c[4].toInt(),
                c[5].toIntOrNull()
            )
    }

    // Both tuples must parse, or no connection info is returned.
    if (wifiConnection == null || cellularConnection == null) {
        return null
    }

    return EVBConnectionInfo(
        result[0],
        wifiConnection,
        cellularConnection
    )
}

/**
 * Returns the selected converter's result, so list types return a List. A class with no branch
 * returns null.
 */
fun EVBHelper.Companion.DataTransferResponse.deserialize(
    messageType: KClass<*>,
    isList: Boolean?,
    messageId: String
): Any? {
    var messages: Any? = null
    when(messageType) {
        EVBNetworkStatus::class -> messages = toEVBWifiNetworkStatus()

        EVBCard::class -> messages = toEVBCards()
        EVBSatellite::class -> messages = toEVBSatellites()
        EVBNetwork::class -> messages = toEVBWifiNetworks()
        EVBConnectionInfoWrapper::class -> messages =
            toEVBConnectionInfoWrapper(messageId)
        EVBSatelliteWrapper::class -> messages =
            toEVBSatelliteWrapper(messageId)
        EVBGlobalConfig::class -> messages =
            toEVBGlobalConfig(this)
        EVBServer::class -> messages = toEVBServer()
        EVBLEDIdleConfigurationResponse::class ->
            messages = toEVBIdleConfigurationResponse()
        // No payload is read; true only signals that a response arrived.
        EVBEmptyResponse::class -> messages = true
    }

    return messages
}

/**
 * The non-greedy match yields each {...} body without its braces. For example, {a,1}{b,2} gives
 * ["a,1","b,2"]. Null data yields an empty list. With nested braces, a group ends at the first
 * closing brace.
 */
private fun extractBraceGroups(response: EVBHelper.Companion.DataTransferResponse) =
    arrayListOf<String>().apply {
        """\{(.*?)\}""".toRegex().findAll(
            response.data ?: "", 0
        ).forEach { braceGroup ->
            braceGroup.groupValues[1].let(this::add)
        }
    }

/**
 * Drops the first and last characters on the assumption that they are braces. result[1] and
 * result[2] always keep their braces from the regex.
 */
private fun parseTuple(data: String): List<String> {
    // {0,0,0,1,100,-68} =>
    // 0,0,0,1,100,-68 =>
    // list[0,0,0,1,100,-68]
    return data.substring(1, data.length - 1).trim().replace("""\s""".toRegex(), "")
        .split(",").map {
            it.trim()
    }
}

// remove the enclosing quotation marks and replace every bracketed list
// by its items joined with ';'
// "1,2,[w1,w2,w3]" => 1,2,w1;w2;w3
private fun normalizeList(response: String): String {
    var itemValue = response
    // Only a leading quote is checked, and the last character is removed whatever it is.
    if (itemValue.startsWith("\"")) {
        itemValue = itemValue.substring(1, itemValue.length - 1)
    }
    // The non-greedy match stops at the first ']', so nested brackets are not flattened as a
    // whole.
    val matcher = """\[(.*?)\]""".toRegex().findAll(
        itemValue, 0
    )

    matcher.forEach {
        val quotation = it.groupValues[0]
        val anyList = it.groupValues[1]
        // replace swaps every copy of this exact bracket text. An identical list that appears
        // later is already gone when its own match comes up, so that pass changes nothing.
        itemValue = itemValue.replace(quotation, anyList.replace(",", ";"))
    }

    return itemValue
}
