/*
 * Supplies the argument-free navigation action from the satellite pairing failure screen back to
 * the satellite pairing screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class SatellitePairingFailFragmentDirections {

  public static NavDirections toSatellitePairing() {
    return new ActionOnlyNavDirections(R.id.action_satellitePairingFailFragment_to_satellitePairingFragment);
  }
}
