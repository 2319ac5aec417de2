package com.sellaza.evboxconfiguration.domain.models

/**
 * Implementations must supply a name; the wrapper key may be null.
 */
interface OcppBase {
    val wrapperKey: String?
    val name: String
}
