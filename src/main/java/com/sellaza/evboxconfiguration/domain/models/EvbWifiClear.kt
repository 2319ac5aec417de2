/*
 * Request with no fields, identified only by its evbWifiClear message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWifiClear : EvbFunction() {
    override fun getMessageId(): String = "evbWifiClear"

}
