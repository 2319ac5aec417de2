/*
 * Exposes tintDrawable as a Drawable extension, delegating to DrawableExtensionsKt.tintDrawable.
 */
package com.sellaza.evboxconnect.ui.common.extensions

import android.graphics.drawable.Drawable
import com.sellaza.evboxconnect.liveData.DrawableExtensionsKt

fun Drawable.tintDrawable(color: Int): Drawable = DrawableExtensionsKt.tintDrawable(this, color)
