/*
 * Returns the actions that take the installer mode screen to each of its five settings screens.
 * Each one is argument-free and carries only its navigation action id.
 */
package com.sellaza.evboxconnect.presentation.features.installermode;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

public class InstallerModeDirections {
    /**
     * ActionOnlyNavDirections supplies an empty argument Bundle, so the target screens receive no
     * values from here.
     */
    public static NavDirections actionToCurrentSetting() {
        return new ActionOnlyNavDirections(R.id.action_installerModeFragment_to_currentSettingFragment);
    }

    public static NavDirections actionToApn() {
        return new ActionOnlyNavDirections(R.id.action_installerModeFragment_to_APNFragment);
    }

    public static NavDirections actionToSatelliteList() {
        return new ActionOnlyNavDirections(R.id.action_installerModeFragment_to_satelliteListFragment);
    }

    public static NavDirections actionToServer() {
        return new ActionOnlyNavDirections(R.id.action_installerModeFragment_to_serverFragment);
    }

    public static NavDirections actionToPhaseRotation() {
        return new ActionOnlyNavDirections(R.id.action_installerModeFragment_to_phaseRotationFragment);
    }
}
