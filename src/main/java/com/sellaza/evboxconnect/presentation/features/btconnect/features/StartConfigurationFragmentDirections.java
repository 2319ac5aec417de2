/*
 * Supplies the single argument-free action from the start-configuration screen to the charger
 * search screen. Each call returns a new ActionOnlyNavDirections that carries only that action id.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

@SuppressWarnings("unused")
public class StartConfigurationFragmentDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionStartConfigurationFragmentToSearchChargerFragment() {
    return new ActionOnlyNavDirections(R.id.action_startConfigurationFragment_to_searchChargerFragment);
  }
}
