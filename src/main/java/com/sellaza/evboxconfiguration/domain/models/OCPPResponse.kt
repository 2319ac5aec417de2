/*
 * Names a wrapper key and a value key, plus a cast type that defaults to String.
 */
package com.sellaza.evboxconfiguration.domain.models

import kotlin.reflect.KClass

class OCPPResponse<T>(
    val valueWrapperKey: String,
    val valueKey: String,
    val castType: KClass<*> = String::class
)
