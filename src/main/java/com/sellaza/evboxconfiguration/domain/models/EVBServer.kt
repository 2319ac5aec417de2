/*
 * Holds server settings as an EVBResponse; as a plain class rather than a data class, it gets no
 * generated equals, copy or toString.
 */
package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.domain.EVBEnum

class EVBServer(
    val url: String? = null,
    val ocpp: EVBEnum.Companion.Version? = null,
    val portOnModem: Int? = null,
    val currentIP: String? = null,
    val name: String? = null,
    val user: String? = null,
    val pass: String? = null
) : EVBResponse
