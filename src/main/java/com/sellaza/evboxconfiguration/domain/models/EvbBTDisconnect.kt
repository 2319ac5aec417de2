/*
 * Request with no fields, identified only by its evbBTDisconnect message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbBTDisconnect : EvbFunction() {
    override fun getMessageId(): String = "evbBTDisconnect"
}
