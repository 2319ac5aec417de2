/*
 * Request with no fields, identified only by its evbServerGet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbServerGet : EvbFunction() {
    override fun getMessageId(): String = "evbServerGet"
}
