package com.sellaza.evboxconnect.presentation.common.views

/**
 * An object class that represents dimming settings.
 *
 * @see [DimmingMode]
 * @see [DimmingLevel]
 */
data class DimmingSettings(
    val mode: DimmingMode = DimmingMode.OFF,
    val level: DimmingLevel = DimmingLevel.SUBTLE
) {

    override fun toString(): String {
        // Produces four comma-separated fields using the enum names, with two empty quoted fields
        // in between; the defaults give OFF,"","",SUBTLE.
        return "$mode,\"\",\"\",$level"
    }

    /**
     * An object class that represents the possible dimming modes.
     */
    enum class DimmingMode(val value: String) {
        ON("On"),
        OFF("Off")
    }

    /**
     * An object containing the possible dimming levels.
     *
     * The [percentage] of each level is defined according to this table:
     * * 5 - SUBTLE
     * * 25 - MODERATE
     * * 50 - HIGH
     * * 75 - INTENSE
     */
    enum class DimmingLevel(val percentage: Int) {
        SUBTLE(5),
        MODERATE(25),
        HIGH(50),
        INTENSE(75)
    }
}
