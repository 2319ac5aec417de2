/*
 * Pairs an OcppBase with an OcppPart, which may be null, as a BaseFunction.
 */
package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.EVBHelper

class OcppFunction(
    val base: OcppBase,
    val ocppPart: EVBHelper.Companion.OcppPart?,
) : BaseFunction
