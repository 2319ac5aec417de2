/*
 * Request with no fields, identified only by its evbBTShow message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbBTShow : EvbFunction() {
    override fun getMessageId(): String = "evbBTShow"
}
