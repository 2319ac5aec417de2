package com.sellaza.evboxconnect.presentation.features.installermode

import com.sellaza.evboxconnect.presentation.features.installermode.currentsetting.CurrentSettingAdapter
import java.util.Locale

/**
 * The charging currents an installer can pick, in tenths of an ampere as the charger stores them:
 * 6 A to 32 A in steps of 1 A.
 */
object InstallerMode {
    private const val MIN_CURRENT = 60
    private const val MAX_CURRENT = 320
    private const val CURRENT_STEP = 10

    fun chargingCurrentList(): List<CurrentSettingAdapter.ItemViewModel> =
        (MIN_CURRENT..MAX_CURRENT step CURRENT_STEP).map { CurrentSettingAdapter.ItemViewModel(it, hintText(it).toString()) }

    /**
     * The step nearest to the given current, e.g. 84 gives 80.
     */
    fun currentStep(current: Int): Int =
        ((current.coerceIn(MIN_CURRENT, MAX_CURRENT) - MIN_CURRENT + CURRENT_STEP / 2) / CURRENT_STEP) * CURRENT_STEP + MIN_CURRENT

    /**
     * A current in tenths of an ampere as text, e.g. 165 gives "16.5 A".
     */
    fun hintText(current: Int): CharSequence = String.format(Locale.ROOT, "%.1f A", current / 10.0)
}

/**
 * Position of this current's step in [InstallerMode.chargingCurrentList].
 */
fun Int.getLabelIndex(): Int = InstallerMode.chargingCurrentList().indexOfFirst { it.current == InstallerMode.currentStep(this) }

/**
 * The hub's hint for a range: the label at this index, then the upper limit, e.g. "8.0 A - 20.0 A".
 */
fun Int.getLabelText(limit: Int): String = "${InstallerMode.chargingCurrentList()[this].label} - ${InstallerMode.hintText(limit)}"
