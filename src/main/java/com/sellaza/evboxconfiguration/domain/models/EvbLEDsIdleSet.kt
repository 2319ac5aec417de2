/*
 * Holds one data string, which cannot be null, under the evbLEDsIdleSet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbLEDsIdleSet(val data: String) : EvbFunction() {
    override fun getMessageId(): String = "evbLEDsIdleSet"
}
