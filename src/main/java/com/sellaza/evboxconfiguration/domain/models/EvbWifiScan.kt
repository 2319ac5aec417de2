/*
 * Request with no fields, identified only by its evbWifiScan message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWifiScan : EvbFunction() {
    override fun getMessageId(): String = "evbWifiScan"
}
