/*
 * Lets a device send a BaseFunction with its expected response, or register an expected response
 * under a message id.
 */
package com.sellaza.evboxconfiguration.domain.models

interface EVBDeviceHandler {
    fun callFunction(baseFunction: BaseFunction, expectedResponse: EVBExpectedResponse<*>)

    fun registerCallback(messageId: String, expectedResponse: EVBExpectedResponse<*>)
}
