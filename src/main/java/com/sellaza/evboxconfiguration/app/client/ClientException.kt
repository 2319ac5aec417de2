package com.sellaza.evboxconfiguration.app.client

/**
 * The client's errors as the app checks them; the app tells them apart by type only.
 */
typealias ClientException = EVBClient.ClientException

class AuthorizationException : Exception()
