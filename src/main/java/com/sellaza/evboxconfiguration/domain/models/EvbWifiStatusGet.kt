/*
 * Request with no fields, identified only by its evbWifiStatusGet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWifiStatusGet : EvbFunction() {
    override fun getMessageId(): String = "evbWifiStatusGet"
}
