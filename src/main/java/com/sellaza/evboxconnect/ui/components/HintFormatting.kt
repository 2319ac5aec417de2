package com.sellaza.evboxconnect.ui.components

/**
 * The screens' names for [HintFormatter.formatHint]: the hint behind the bold hint label.
 */
fun String.formatHint() = HintFormatter.formatHint(this)

@JvmName("formatHintOf")
fun formatHint(hint: String) = HintFormatter.formatHint(hint)
