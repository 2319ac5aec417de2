/*
 * Supplies the argument-free navigation action from the wifi onboarding screen to the wifi search
 * screen.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class WifiOnboardingFragmentDirections {

  public static NavDirections toWifiSearch() {
    return new ActionOnlyNavDirections(R.id.action_wifiOnboardingFragment_to_wifiSearchFragment);
  }
}
