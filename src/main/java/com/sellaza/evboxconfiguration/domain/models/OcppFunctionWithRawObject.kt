/*
 * Pairs an OcppBase with an untyped part and an optional custom message id.
 */
package com.sellaza.evboxconfiguration.domain.models

class OcppFunctionWithRawObject(
    val base: OcppBase,
    val ocppPart: Any,
    val customMessageId: String? = null
) : BaseFunction
