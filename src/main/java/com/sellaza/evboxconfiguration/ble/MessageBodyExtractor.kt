/*
 * Pulls the reassembled text out of the accumulator state so it can be parsed.
 */
package com.sellaza.evboxconfiguration.ble

import io.reactivex.functions.Function

object MessageBodyExtractor : Function<ReceivedMessages, String> {
    override fun apply(receivedMessages: ReceivedMessages): String {
        return receivedMessages.message
    }
}
