/*
 * Wraps a Kotlin one-argument function as an Android click listener and passes it the clicked
 * view. A null result from the function makes the Kotlin null check throw inside onClick.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ViewClickAdapter implements View.OnClickListener {
    private final Function1 function;

    ViewClickAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onClick(View view) {
        Object result = this.function.invoke(view);
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
