/*
 * Checks the framing of charger notifications. Chunks are accumulated until the leading length,
 * counted in bytes, is reached. Only complete messages pass on, and MessageParser then splits a
 * body into id and payload.
 */
package com.sellaza.evboxconfiguration.ble

import com.sellaza.evboxconfiguration.EVBHelper
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

class MessageFramingTest {

    // The chain that NotificationToMessages runs on the charger's notifications, up to the parser.
    private fun bodies(vararg chunks: String): List<String> =
        Observable.just(Observable.fromIterable(chunks.map { it.toByteArray() }))
            .flatMap(ByteStreamPassThrough)
            .scan(ReceivedMessages(), MessageAccumulator)
            .filter(CompleteMessageFilter)
            .map(MessageBodyExtractor)
            .toList()
            .blockingGet()

    @Test
    fun chunksAreJoinedUpToTheAnnouncedLengthAndTheNextMessageStartsAfresh() {
        // "[abc]" is 5 bytes; "[é]" is 3 characters but 4 bytes, as é takes two in UTF-8.
        assertEquals(listOf("[abc]", "[é]"), bodies("5[abc", "]", "4[é", "]"))
    }

    @Test
    fun anIncompleteMessageIsNotPassedOn() {
        // Nine bytes are announced but five arrive, so nothing is emitted.
        assertEquals(emptyList<String>(), bodies("9[abc", "]"))
    }

    @Test
    fun theIdIsTheSecondElementAndThePayloadTheRestAsSent() {
        // The comma inside the payload's data string does not split it; the payload is kept
        // verbatim.
        assertEquals(EVBHelper.Companion.EvbMessage("17", "{\"status\":\"Accepted\",\"data\":\"a,b\"}"),
            MessageParser.apply("[3,\"17\",{\"status\":\"Accepted\",\"data\":\"a,b\"}]"))
    }
}
