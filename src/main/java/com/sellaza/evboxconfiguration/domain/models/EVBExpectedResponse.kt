package com.sellaza.evboxconfiguration.domain.models

import kotlin.reflect.KClass

/**
 * Describes a response that is expected from the device
 * @param[callback] optional callback that receives the response
 * @param[responseType] the class of the expected response
 * @param[responseValue] optional expected response value
 * @param[listOf] whether a list of responses is expected
 * @param[numberOfResponses] the number of expected responses
 * @param[timeOut] optional time-out
 */
data class EVBExpectedResponse<T>(
    val callback: EVBDevice.EVBCallback<T>? = null,
    val responseType: KClass<*>,
    val responseValue: Any? = null,
    val listOf: Boolean? = false,
    var numberOfResponses: Int? = 1,
    val timeOut: Long? = null
)
