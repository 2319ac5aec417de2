/*
 * Builds the navigation actions that leave the charger detail screen, one static method per
 * target. Each wraps only an action id in ActionOnlyNavDirections, so every target receives an
 * empty argument bundle and needs nothing from its caller.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class ChargerDetailFragmentDirections {
  @NonNull
  public static NavDirections actionDetailChargerFragmentToChargerSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_detailChargerFragment_to_chargerSettingsFragment);
  }

  @NonNull
  public static NavDirections actionChargerDetailFragmentToYourCardsFragment() {
    return new ActionOnlyNavDirections(R.id.action_chargerDetailFragment_to_yourCardsFragment);
  }

  @NonNull
  public static NavDirections actionChargerDetailFragmentToChargingSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_chargerDetailFragment_to_chargingSettingsFragment);
  }

  @NonNull
  public static NavDirections actionChargerDetailFragmentToInstallerMode() {
    return new ActionOnlyNavDirections(R.id.action_chargerDetailFragment_to_installerMode);
  }
}
