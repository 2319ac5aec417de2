/*
 * Server settings request tagged evbServerSet, holding a URL, an OCPP version and a modem port,
 * each of which may be null.
 */
package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.domain.EVBEnum

data class EvbServerSet(
    val url: String?,
    val ocpp: EVBEnum.Companion.Version?,
    val portOnModem: Int?
) : EvbFunction() {
    override fun getMessageId(): String = "evbServerSet"
}
