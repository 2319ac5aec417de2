package com.sellaza.evboxconnect.presentation.common.lifecycle

import com.sellaza.evboxconnect.util.once.ConsumableValue

/**
 * The one-shot value the view models post, under the name the screens give it.
 */
typealias Event<T> = ConsumableValue<T>

fun <T> Event<T>.peekContent(): T = value
