/*
 * Request with no fields for global configuration, tagged evbConfigGlobalGet.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbConfigGlobalGet : EvbFunction() {
    override fun getMessageId(): String = "evbConfigGlobalGet"
}
