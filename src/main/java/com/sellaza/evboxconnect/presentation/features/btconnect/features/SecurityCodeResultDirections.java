/*
 * Supplies the single argument-free action from the security-code result screen to the
 * cached-charger selection screen, as an ActionOnlyNavDirections with an empty argument Bundle.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

@SuppressWarnings("unused")
public class SecurityCodeResultDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static NavDirections actionSecurityCodeResultToSelectCachedChargerFragment() {
    return new ActionOnlyNavDirections(R.id.action_securityCodeResult_to_selectCachedChargerFragment);
  }
}
