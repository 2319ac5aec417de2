/*
 * Supplies the argument-free navigation action from the satellite list screen to the satellite
 * search screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class SatelliteListFragmentDirections {

  public static NavDirections toSearchSatellitesFragment() {
    return new ActionOnlyNavDirections(R.id.action_satelliteListFragment_to_searchSatellitesFragment);
  }
}
