package com.sellaza.evboxconnect.presentation.features.wifiFlow.features

/**
 * How a connection attempt ended; the result screen's argument, set by the defaults of the actions
 * that lead to it.
 */
enum class WifiConnectionResult {
    SUCCESS,
    INCORRECT_AUTH,
    FAILURE
}
