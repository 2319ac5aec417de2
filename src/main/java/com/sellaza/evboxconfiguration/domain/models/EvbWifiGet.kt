/*
 * Request with no fields, identified only by its evbWifiGet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWifiGet : EvbFunction() {
    override fun getMessageId(): String = "evbWifiGet"
}
