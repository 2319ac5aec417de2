/*
 * Builds the three actions that leave the charger settings screen, one per target. Each wraps only
 * its action id in ActionOnlyNavDirections, so every target receives an empty argument bundle.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.settings;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class ChargerSettingsFragmentDirections {
  @NonNull
  public static NavDirections actionChargerSettingsFragmentToChargerRenameFragment() {
    return new ActionOnlyNavDirections(R.id.action_chargerSettingsFragment_to_chargerRenameFragment);
  }

  @NonNull
  public static NavDirections actionChargerSettingsFragmentToWifiActivity() {
    return new ActionOnlyNavDirections(R.id.action_chargerSettingsFragment_to_wifiActivity);
  }

  @NonNull
  public static NavDirections actionChargerSettingsFragmentToLEDSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_chargerSettingsFragment_to_LEDSettingsFragment);
  }
}
