/*
 * Bluetooth connect request tagged evbBTConnect, whose name and pass may be null.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EvbBTConnect(
    val name: String?,
    val pass: String?
) : EvbFunction() {
    override fun getMessageId(): String = "evbBTConnect"
}
