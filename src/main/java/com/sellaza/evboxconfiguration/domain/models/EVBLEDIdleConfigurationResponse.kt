package com.sellaza.evboxconfiguration.domain.models

/**
 * Edge device led idle configuration response object
 * @param[model] the edge device model
 * @param[startTime] the led idle start-time
 * @param[endTime] the led idle end-time
 * @param[level] the led level
 */
data class EVBLEDIdleConfigurationResponse(
    val model: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val level: Int? = null
) : EVBResponse
