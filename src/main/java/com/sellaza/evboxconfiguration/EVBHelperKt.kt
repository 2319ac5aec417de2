/*
 * Builds outgoing frames shaped like [2,"<id>","<action>",<json>] and turns incoming payloads back
 * into JSON. Each builder takes the frame id from the current time in milliseconds unless a custom
 * id is given, and writes its payload with the shared mapper in EVBHelper. On the way in,
 * getJsonContent isolates the JSON object, with fixWifiData applied if asked, before it is parsed
 * into a JSONObject or a DataTransferResponse.
 */
@file:JvmName("EVBHelperKt")

package com.sellaza.evboxconfiguration

import com.sellaza.evboxconfiguration.domain.models.EvbFunction
import com.sellaza.evboxconfiguration.domain.models.OcppBase
import com.fasterxml.jackson.core.type.TypeReference
import org.json.JSONObject
import timber.log.Timber

fun fixWifiData(value: String): String {
    // Strips \" from the part between the first [{ and the last }].
    // WARNING: if the expected data in the middle content needs \" in string form this will break the response.
    var result = value
    val firstSquareBracketPosition = value.indexOf("[{")
    val lastSquareBracketPosition = value.lastIndexOf("}]")
    if (firstSquareBracketPosition == -1 || lastSquareBracketPosition == -1) {
        return result
    }
    // The end index is exclusive, so the closing }] stays in the tail. Example: {"a":[{"b":"c"}]}
    // becomes {"a":[{b:c}]}.
    val jsonParts = value.subSequence(firstSquareBracketPosition, lastSquareBracketPosition)
        .toString()
        .replace("\"", "")

    result = value.subSequence(0, firstSquareBracketPosition).toString() +
            jsonParts +
            value.subSequence(lastSquareBracketPosition, value.length).toString()

    return result
}

/**
 * If no object is found, the extracted string is empty and the JSONObject constructor throws.
 */
fun EVBHelper.Companion.EvbMessage.toOcppResponse() = JSONObject(getJsonContent(value))

fun EVBHelper.Companion.EvbMessage.toResponse(stripWifiInnerString: Boolean = false):
        EVBHelper.Companion.DataTransferResponse {
    val jsonContent = getJsonContent(value, stripWifiInnerString)

    return EVBHelper.jackson.readValue<EVBHelper.Companion.DataTransferResponse>(
        jsonContent,
        object :
            TypeReference<EVBHelper.Companion.DataTransferResponse>() {})
}

private fun getJsonContent(rawMessage: String, stripWifiInnerString: Boolean = false): String {
    if (rawMessage.startsWith("{")) {
        if (stripWifiInnerString) {
            return fixWifiData(rawMessage)
        }
        return rawMessage
    }
    // The non-greedy match runs from the first { to the first "}, so it stops at the first object
    // that ends in a string value, and nested objects are cut short. It returns "" when nothing
    // matches. Example: "DataTransfer",{"status":"Accepted"} yields {"status":"Accepted"}.
    val dataPartPattern = """(\{.*?\"\})""".toRegex()
    return dataPartPattern
        .find(rawMessage)?.groupValues?.get(1) ?: ""
}

fun EvbFunction.toEVBMessage(): EVBHelper.Companion.EvbMessage {
    val transferRequest = EVBHelper.Companion.DataTransferRequest(
        messageId = getMessageId(),
        data = EVBHelper.toCSV(this)
    )

    Timber.d("DEBUG: transferRequest: ${transferRequest.data}")
    Timber.d("DEBUG: transferRequest: ${transferRequest.messageId}")

    val transferRequestJson =
        EVBHelper.jackson.writeValueAsString(transferRequest)
    Timber.d("DEBUG: transferRequestJson: $transferRequestJson")
    // This frame id is separate from getMessageId(), which only goes inside the request; two calls
    // in the same millisecond get the same id.
    val messageId = System.currentTimeMillis().toString()

    val messageToEVB =
        "[2,\"$messageId\",\"DataTransfer\",$transferRequestJson]"

    return EVBHelper.Companion.EvbMessage(
        messageId = messageId,
        value = messageToEVB
    )
}

fun OcppBase.toEVBMessage(value: EVBHelper.Companion.OcppPart?): EVBHelper.Companion.EvbMessage {
    // With null, the NON_NULL rule drops the null value, so the payload is {"key":[]}.
    val ocppDataString = if (value == null) {
        EVBHelper.jackson.writeValueAsString(EVBHelper.Companion.OcppPart(arrayOf<String>(), null))
    } else {
        EVBHelper.jackson.writeValueAsString(value)
    }
    Timber.d("DEBUG: transferRequestJson: $ocppDataString")
    val messageId = System.currentTimeMillis().toString()

    val messageToEVB =
        "[2,\"$messageId\",\"${this.name}\",$ocppDataString]"

    return EVBHelper.Companion.EvbMessage(
        messageId = messageId,
        value = messageToEVB
    )
}

fun Any.toEVBMessage(name: String, value: Any, customMessageId: String? = null): EVBHelper.Companion.EvbMessage {
    // A custom id makes this a type 3 frame. Its payload is value.toString() as is, not
    // JSON-serialized, and "vendorId":"EV-BOX" is inserted before the name.
    val (ocppDataString, messageId) = if (customMessageId != null) {
        value.toString() to customMessageId
    } else {
        EVBHelper.jackson.writeValueAsString(value) to System.currentTimeMillis().toString()
    }
    Timber.d("DEBUG: transferRequestJson: $ocppDataString")

    val messageToEVB = if (customMessageId != null) {
        "[3,\"$messageId\",\"vendorId\":\"EV-BOX\",\"$name\",$ocppDataString]"
    } else {
        "[2,\"$messageId\",\"$name\",$ocppDataString]"
    }

    return EVBHelper.Companion.EvbMessage(
        messageId = messageId,
        value = messageToEVB
    )
}
