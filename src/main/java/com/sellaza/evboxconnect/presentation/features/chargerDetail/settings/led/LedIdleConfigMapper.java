/*
 * Maps a charger's LED idle configuration response to the DimmingSettings the settings screen
 * uses, by picking an on/off mode and snapping the reported level to one of four fixed dimming
 * bands. The public entry point only delegates to the private builder, and no state is kept
 * between calls.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.settings.led;

import com.sellaza.evboxconfiguration.domain.models.EVBLEDIdleConfigurationResponse;
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings;
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel;
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingMode;

import kotlin.jvm.internal.Intrinsics;

public final class LedIdleConfigMapper {
    public static final DimmingSettings toSettings(EVBLEDIdleConfigurationResponse response) {
        return buildSettings(response);
    }

    private static final DimmingSettings buildSettings(EVBLEDIdleConfigurationResponse response) {
        DimmingMode mode;
        DimmingLevel dimmingLevel;
        // Only a model equal to the ON value turns the mode on. A null model or any other string
        // falls to OFF, because Intrinsics.areEqual compares null without throwing.
        if (Intrinsics.areEqual(response.getModel(), DimmingMode.ON.getValue())) {
            mode = DimmingMode.ON;
        } else {
            mode = DimmingMode.OFF;
        }
        // A missing level does not fail the mapping. It falls back to SUBTLE, the same result as a
        // level below every threshold.
        Number level = response.getLevel();
        if (level != null) {
            // intValue drops any fraction before the comparisons, so a level just under a band's
            // percentage stays in the band below it.
            int percentageValue = level.intValue();
            // Thresholds are tested from INTENSE through HIGH to MODERATE, and the first one met
            // wins. Reordering the checks changes which band a value lands in. Anything below all
            // three becomes SUBTLE.
            if (percentageValue >= DimmingLevel.INTENSE.getPercentage()) {
                dimmingLevel = DimmingLevel.INTENSE;
            } else if (percentageValue >= DimmingLevel.HIGH.getPercentage()) {
                dimmingLevel = DimmingLevel.HIGH;
            } else if (percentageValue >= DimmingLevel.MODERATE.getPercentage()) {
                dimmingLevel = DimmingLevel.MODERATE;
            } else {
                dimmingLevel = DimmingLevel.SUBTLE;
            }
            if (dimmingLevel == null) {
                dimmingLevel = DimmingLevel.SUBTLE;
            }
        } else {
            dimmingLevel = DimmingLevel.SUBTLE;
        }
        return new DimmingSettings(mode, dimmingLevel);
    }
}
