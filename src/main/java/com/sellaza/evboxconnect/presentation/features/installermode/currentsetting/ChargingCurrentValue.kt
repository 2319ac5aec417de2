/*
 * Names which end of the charging current range a selection edits.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting

import androidx.annotation.Keep

@Keep
enum class ChargingCurrentValue {
    MAXIMUM, MINIMUM
}
