package com.sellaza.evboxconfiguration.domain.models

import kotlin.reflect.KClass

/**
 * Describes a response that is expected from the device
 * @param[callback] optional callback that receives the response
 * @param[responseTypeClass] the class of the expected response
 * @param[errorResponse] optional expected response value
 * @param[listOf] whether a list of responses is expected
 * @param[numberOfResponses] the number of expected responses
 * @param[timeout] optional time-out
 */
data class EVBExpectedResponse<T>(
    val callback: EVBDevice.EVBCallback<T>? = null,
    val responseTypeClass: KClass<*>,
    val errorResponse: Any? = null,
    val listOf: Boolean? = false,
    var numberOfResponses: Int? = 1,
    val timeout: Long? = null
)
