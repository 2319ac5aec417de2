/*
 * Wraps and mutates a drawable before tinting it, so the tint stays off other drawables sharing
 * its state; callers must use the returned drawable.
 */
package com.sellaza.evboxconnect.liveData;

import android.graphics.drawable.Drawable;

public final class DrawableExtensionsKt {
    public static final Drawable tintDrawable(Drawable source, int color) {
        Drawable drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(source).mutate();
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
