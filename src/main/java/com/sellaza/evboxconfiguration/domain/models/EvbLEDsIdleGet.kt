/*
 * Request with no fields, identified only by its evbLEDsIdleGet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbLEDsIdleGet : EvbFunction() {
    override fun getMessageId(): String = "evbLEDsIdleGet"
}
