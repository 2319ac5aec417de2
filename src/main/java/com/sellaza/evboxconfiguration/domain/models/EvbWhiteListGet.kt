/*
 * Request with no fields, identified only by its evbWhiteListGet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWhiteListGet : EvbFunction() {
    override fun getMessageId(): String = "evbWhiteListGet"
}
