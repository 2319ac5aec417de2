/*
 * Supplies the two argument-free navigation actions out of the fetching screen: one to the charger
 * cache list and one to the start of configuration. Each returns a fresh ActionOnlyNavDirections
 * holding only its action id.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

@SuppressWarnings("unused")
public class FetchingFragmentDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionToChargerCacheListFragment() {
    return new ActionOnlyNavDirections(R.id.action_fetchingFragment_to_chargerCacheListFragment);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionToStartConfigurationFragment() {
    return new ActionOnlyNavDirections(R.id.action_fetchingFragment_to_startConfigurationFragment);
  }
}
