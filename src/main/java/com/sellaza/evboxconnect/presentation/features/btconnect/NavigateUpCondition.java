package com.sellaza.evboxconnect.presentation.features.btconnect;

import kotlin.jvm.functions.Function0;

/**
 * Navigate-up listener that answers with the result of the given condition.
 */
public final class NavigateUpCondition implements androidx.navigation.ui.AppBarConfiguration.OnNavigateUpListener {

  private final Function0 condition;

  public NavigateUpCondition(Function0 condition) {
    this.condition = condition;
  }

  /**
   * Returns the condition's result, which must be a non-null Boolean or unboxing fails.
   */
  @Override
  public final boolean onNavigateUp() {
    return (Boolean) condition.invoke();
  }
}
