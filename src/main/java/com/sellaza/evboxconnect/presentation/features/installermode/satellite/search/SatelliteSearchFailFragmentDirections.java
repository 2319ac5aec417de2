/*
 * Supplies the argument-free navigation action from the satellite search failure screen back to
 * the satellite search screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class SatelliteSearchFailFragmentDirections {

  public static NavDirections toSearchSatellites() {
    return new ActionOnlyNavDirections(R.id.action_satelliteSearchFailFragment_to_searchSatellitesFragment);
  }
}
