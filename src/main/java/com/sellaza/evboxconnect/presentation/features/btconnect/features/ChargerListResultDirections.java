/*
 * Offers a single navigation action carrying no arguments: only the resource id goes into
 * ActionOnlyNavDirections, whose Bundle is empty.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import org.jetbrains.annotations.NotNull;

public class ChargerListResultDirections {

  @NotNull
  public static NavDirections actionToCacheList() {
    return new ActionOnlyNavDirections(R.id.action_chargerListResult_to_chargerCacheListFragment);
  }
}
