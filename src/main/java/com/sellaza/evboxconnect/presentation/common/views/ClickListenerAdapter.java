/*
 * Adapts a one-argument function to View.OnClickListener, so each click on a view it is set on
 * calls the function with the clicked view.
 */
package com.sellaza.evboxconnect.presentation.common.views;

import android.view.View;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes click events on to the wrapped function.
 */
final class ClickListenerAdapter implements View.OnClickListener {

  @NotNull private final Function1 listener;

  @Override
  public final void onClick(@Nullable View it) {
    // The function's return value is ignored.
    this.listener.invoke(it);
  }

  ClickListenerAdapter(@NotNull Function1 listener) {
    super();
    this.listener = listener;
  }
}
