/*
 * Supplies the single navigation action from the installer-mode disclaimer screen to the
 * installer-mode screen, and the action carries no arguments.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.disclaimer;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class DisclaimerFragmentDirections {

  public static NavDirections toInstallerModeFragment() {
    return new ActionOnlyNavDirections(R.id.action_installerModeDisclaimerFragment_to_installerModeFragment);
  }
}
