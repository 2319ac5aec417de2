/*
 * Pairs connection info with a uuid string so it can serve as an EVBResponse.
 */
package com.sellaza.evboxconfiguration.domain.models

data class EVBConnectionInfoWrapper(
        val evbConnectionInfo: EVBConnectionInfo,
        val uuid: String
) : EVBResponse
