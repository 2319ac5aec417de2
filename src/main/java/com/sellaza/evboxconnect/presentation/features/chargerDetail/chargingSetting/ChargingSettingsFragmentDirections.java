/*
 * Holds the single action from the charging settings screen to card selection. It carries only its
 * id, so the selection screen gets an empty argument bundle.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.chargingSetting;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class ChargingSettingsFragmentDirections {
  @NonNull
  public static NavDirections actionChargingSettingsFragmentToSelectCardFragment() {
    return new ActionOnlyNavDirections(R.id.action_chargingSettingsFragment_to_selectCardFragment);
  }
}
