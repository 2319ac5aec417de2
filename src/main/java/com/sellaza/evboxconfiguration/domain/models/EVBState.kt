package com.sellaza.evboxconfiguration.domain.models

/**
 * All of the library states
 *
 */
enum class EVBState {
    /**
     * Each entry except READY and UNKNOWN names one unmet precondition.
     */
    BLUETOOTH_NOT_AVAILABLE,
    LOCATION_PERMISSION_NOT_GRANTED,
    BLUETOOTH_NOT_ENABLED,
    LOCATION_SERVICES_NOT_ENABLED,
    READY,
    UNKNOWN
}
