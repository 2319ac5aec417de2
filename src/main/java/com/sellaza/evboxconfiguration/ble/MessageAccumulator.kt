/*
 * Acts as the scan reducer that reassembles a message split across notifications, appending each
 * decoded part to one mutable ReceivedMessages. That object is reset once a message is complete.
 * The declared length is read from the number in front of the first '[' and compared with the
 * UTF-8 byte size of the gathered text.
 */
package com.sellaza.evboxconfiguration.ble

import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.functions.BiFunction
import timber.log.Timber

object MessageAccumulator : BiFunction<ReceivedMessages, ByteArray, ReceivedMessages> {
    override fun apply(receivedMessages: ReceivedMessages, bytes: ByteArray): ReceivedMessages {
        val byteArrayMessage = ValueInterpreter.getStringValue(bytes, 0)
        if (receivedMessages.isFullyReceived) {
            receivedMessages.reset()
        }
        Timber.d("DEBUG: Response message part: $byteArrayMessage")
        // The first part of a message carries its byte length in front of the '['
        if (receivedMessages.message.isEmpty() && "[0-9]+\\[".toRegex().containsMatchIn(byteArrayMessage)) {
            // Example: the parts 9[1,"abc and "] give length 9, then text [1,"abc (7 bytes), then
            // [1,"abc"] (9 bytes), which completes the message.
            val messageBody = byteArrayMessage.split("[")
            receivedMessages.messageLength = messageBody[0].toInt()
            receivedMessages.message = receivedMessages.message + byteArrayMessage.subSequence(messageBody[0].length, byteArrayMessage.length)
        } else {
            receivedMessages.message = receivedMessages.message + byteArrayMessage
        }
        val messageLength = receivedMessages.messageLength
        // The size is counted in bytes, not characters, so multibyte text is measured the same way
        // as the prefix; a length of 0 never counts as complete.
        val messageSize = receivedMessages.message.toByteArray(Charsets.UTF_8).size
        receivedMessages.isFullyReceived = messageLength == messageSize && receivedMessages.messageLength != 0
        return receivedMessages
    }
}
