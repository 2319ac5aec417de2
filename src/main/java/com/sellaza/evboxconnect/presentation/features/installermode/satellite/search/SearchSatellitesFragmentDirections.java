/*
 * Supplies the two argument-free navigation actions out of the satellite search screen: one to the
 * new-satellite screen and one to the search-failure screen.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite.search;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class SearchSatellitesFragmentDirections {

  public static NavDirections toNewSatellite() {
    return new ActionOnlyNavDirections(R.id.action_searchSatellitesFragment_to_newSatelliteFragment);
  }

  public static NavDirections toSatelliteSearchFail() {
    return new ActionOnlyNavDirections(R.id.action_searchSatellitesFragment_to_satelliteSearchFailFragment);
  }
}
