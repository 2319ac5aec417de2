/*
 * Supplies two argument-free navigation actions for the charger search screen, each a new
 * ActionOnlyNavDirections built from a fixed resource id on every call.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import org.jetbrains.annotations.NotNull;

public class SearchChargerDirections {
  @NotNull
  public static NavDirections actionToSelectCharger() {
    return new ActionOnlyNavDirections(R.id.action_searchChargerFragment_to_selectChargerFragment);
  }

  @NotNull
  public static NavDirections actionToSearchResult() {
    return new ActionOnlyNavDirections(R.id.action_searchChargerFragment_to_chargerSearchResult);
  }
}
