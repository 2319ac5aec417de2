/*
 * Lets through only accumulator states whose message is fully received, dropping partial ones.
 */
package com.sellaza.evboxconfiguration.ble

import io.reactivex.functions.Predicate

object CompleteMessageFilter : Predicate<ReceivedMessages> {
    override fun test(receivedMessages: ReceivedMessages): Boolean {
        return receivedMessages.isFullyReceived
    }
}
