/*
 * Wraps an EVBGlobalConfig, which may be null, under the evbConfigGlobalSet message id.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EvbConfigGlobalSet(
    val configuration: EVBGlobalConfig?
) : EvbFunction() {
    override fun getMessageId(): String = "evbConfigGlobalSet"
}
