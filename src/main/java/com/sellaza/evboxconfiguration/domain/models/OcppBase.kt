package com.sellaza.evboxconfiguration.domain.models

/**
 * Implementations must supply both strings; neither may be null.
 */
interface OcppBase {
    fun getWrapperKey(): String
    fun getName(): String
}
