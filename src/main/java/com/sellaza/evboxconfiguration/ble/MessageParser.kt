/*
 * Final pipeline step: parses each complete message text with EVBHelper.readEvbMessage into an
 * EvbMessage.
 */
package com.sellaza.evboxconfiguration.ble

import com.sellaza.evboxconfiguration.EVBHelper
import io.reactivex.functions.Function

object MessageParser : Function<String, EVBHelper.Companion.EvbMessage> {
    override fun apply(message: String): EVBHelper.Companion.EvbMessage {
        return EVBHelper.readEvbMessage(message)
    }
}
