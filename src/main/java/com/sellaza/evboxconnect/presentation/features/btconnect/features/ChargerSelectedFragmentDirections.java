/*
 * Provides three navigation actions out of the charger-selected screen, none of which takes
 * arguments. Each returns an ActionOnlyNavDirections that carries only its action resource id and
 * an empty argument Bundle.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

@SuppressWarnings("unused")
public class ChargerSelectedFragmentDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceSelectedFragmentToChargerSelectedResult() {
    // Each call builds a new object, and none of these methods keeps any state.
    return new ActionOnlyNavDirections(R.id.action_deviceSelectedFragment_to_chargerSelectedResult);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionDeviceSelectedFragmentToChargerDetailNav() {
    return new ActionOnlyNavDirections(R.id.action_deviceSelectedFragment_to_charger_detail_nav);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionChargerSelectedFragmentToSecurityCodeFragment() {
    return new ActionOnlyNavDirections(R.id.action_chargerSelectedFragment_to_securityCodeFragment);
  }
}
