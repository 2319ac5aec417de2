/*
 * Derives a numeric password string from the digits in a name, splits raw comma-separated frames
 * into an id and a payload, and prefixes outgoing payloads with their UTF-8 byte length. It also
 * holds the shared Jackson mapper that the other helpers use to write request objects and to read
 * DataTransferResponse through its custom deserializer.
 */
package com.sellaza.evboxconfiguration

import androidx.annotation.Keep
import com.sellaza.evboxconfiguration.ble.json.DataTransferResponseDeserializer
import com.sellaza.evboxconfiguration.json.JsonStringifier
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.json.JSONObject
import timber.log.Timber

class EVBHelper {
    companion object {
        /**
         * Multiplies a running Int by (index + char code) for each digit and adds 1 whenever the
         * product ends in 0; Int overflow wraps silently. Example: digits "12" give 1*(0+49)=49,
         * then 49*(1+50)=2499, returned as "2499"; a name with no digits returns "1".
         */
        fun calculateBTPassword(evbName: String): String {
            val evbSerial = evbName.replace(Regex("[^0-9]"), "")
            Timber.d("DEBUG: evbSerial: $evbSerial")
            var result = 1

            for ((i, char) in evbSerial.withIndex()) {
                val asciiCode = char.code
                result *= i + asciiCode
                if (result % 10 == 0) {
                    result += 1
                }
            }
            return result.toString()
        }

        @Keep
        data class EvbMessage(val messageId: String, val value: String)
        /**
         * Field 1 without its quotes becomes the id. Fields from 2 on are rejoined with commas, so
         * commas inside the payload survive, and then the final character is dropped. Example:
         * [3,"17",{"a":1,"b":2}] gives id 17 and data {"a":1,"b":2}. Fewer than two fields throws.
         */
        fun readEvbMessage(rawMessage: String): EvbMessage {
            val messageParts = rawMessage.split(",")
            val rawData = messageParts.subList(2, messageParts.size).joinToString(",")
            val data = rawData.subSequence(0, rawData.length - 1)
            val rawMessageId = messageParts[1].replace("\"", "")
            return EvbMessage(rawMessageId, data.toString())
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @Keep
        data class OcppPart(val key: Any?, val value: Any?)
        /**
         * The prefix counts UTF-8 bytes, not chars: "é" becomes "2é".
         */
        fun writeEvbMessage(evbMessage: EvbMessage): String =
            "${evbMessage.value.toByteArray(Charsets.UTF_8).size}${evbMessage.value}"

        val jackson: ObjectMapper = jacksonObjectMapper().apply {
            // Field visibility ANY lets Jackson read and write fields directly, private ones
            // included.
            setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            registerModules(SimpleModule().apply {
                addDeserializer(DataTransferResponse::class.java, DataTransferResponseDeserializer())
            })
        }

        /**
         * Goes through a JSON string and an org.json JSONObject because JsonStringifier takes a
         * JSONObject, and returns that stringifier's output.
         */
        fun toCSV(target: Any): String {
            val jacksonJson = jackson.writeValueAsString(target)
            Timber.d("DEBUG: jackson json: $jacksonJson")
            val jsonObject = JSONObject(jacksonJson)
            val json: String = JsonStringifier().serializeObject(jsonObject)
            Timber.d("DEBUG: csv string: $json")
            return json
        }

        @Keep
        data class DataTransferRequest(
            val messageId: String,
            val vendorId: String = "EV-BOX",
            val data: String
        )

        @Keep
        data class DataTransferResponse(
            var status: Boolean?,
            val data: String?
        )
    }
}
