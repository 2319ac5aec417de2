/*
 * Supplies the argument-free navigation action from the wifi authorisation screen to the wifi
 * authorization connecting screen.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class WifiAuthorisationFragmentDirections {

  public static NavDirections toWifiAuthorizationConnecting() {
    return new ActionOnlyNavDirections(R.id.action_wifiAuthorisationFragment_to_wifiAuthorizationConnecting);
  }
}
