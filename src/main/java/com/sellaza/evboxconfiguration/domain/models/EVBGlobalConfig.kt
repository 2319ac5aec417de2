/*
 * Holds a device's global configuration as nullable properties, and each one stays null until it
 * is assigned. Jackson's JsonPropertyOrder fixes the order of the properties when it serializes
 * them. The getter of useBackend derives its value from autoStart whenever autoStart is YES or NO.
 */
package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.domain.EVBEnum
import com.fasterxml.jackson.annotation.JsonPropertyOrder

/**
 * This serialized order puts useBackend before maxConnectors, which is not the declaration order,
 * and puts unknown last.
 */
@JsonPropertyOrder(
    "carReconnectCharge", "debugValues", "elaadFunction", "evbFunction", "phaseCurrentMaximum",
    "phaseCurrentMinimum", "skipAuthorize", "virtualCardId", "defaultChargingDelay", "externCurrentLoss",
    "autoStart", "cablePlugIn", "connectorList", "extraMeterValues", "gpsValues", "offlineOnlyListed",
    "connectionTimeOut", "heartBeatInterval", "meterValueSampleInterval", "autoStop", "smartChargePause",
    "useBackend", "maxConnectors", "unknown"
)
class EVBGlobalConfig {
    var carReconnectCharge: EVBEnum.Companion.YesNo? = null
    var debugValues: EVBEnum.Companion.YesNo? = null
    var elaadFunction: EVBEnum.Companion.YesNo? = null
    var evbFunction: EVBEnum.Companion.YesNo? = null
    var phaseCurrentMaximum: Int? = null
    var phaseCurrentMinimum: Int? = null
    var skipAuthorize: EVBEnum.Companion.YesNo? = null
    var virtualCardId: EVBEnum.Companion.YesNo? = null
    var defaultChargingDelay: Int? = null
    var externCurrentLoss: EVBEnum.Companion.Loss? = null
    /**
     * Unlike the other flags, this uses YesNoAutostart. Its value overrides whatever is stored in
     * useBackend.
     */
    var autoStart: EVBEnum.Companion.YesNoAutostart? = null
    var cablePlugIn: EVBEnum.Companion.YesNo? = null
    var connectorList: EVBEnum.Companion.YesNo? = null
    var extraMeterValues: EVBEnum.Companion.YesNo? = null
    var gpsValues: EVBEnum.Companion.YesNo? = null
    var offlineOnlyListed: EVBEnum.Companion.YesNo? = null
    /**
     * With private setters, callers outside the class cannot assign these three properties.
     * Nothing inside this class assigns them, so they keep their initial null unless something
     * writes them another way.
     */
    var connectionTimeOut: EVBEnum.Companion.YesNo? = null
        private set
    var heartBeatInterval: EVBEnum.Companion.YesNo? = null
        private set
    var meterValueSampleInterval: EVBEnum.Companion.YesNo? = null
        private set
    var autoStop: EVBEnum.Companion.YesNo? = null
    var smartChargePause: EVBEnum.Companion.YesNo? = null
    var maxConnectors: Int? = null
    var unknown: String? = null

    // autoStart, when set, determines the backend setting
    var useBackend: EVBEnum.Companion.YesNo? = null
        get() = when (autoStart) {
            // The mapping inverts autoStart. For example, if autoStart is YES and useBackend holds
            // YES, the getter returns NO. If autoStart is null or any other value, the getter
            // returns the stored field unchanged.
            EVBEnum.Companion.YesNoAutostart.YES -> EVBEnum.Companion.YesNo.NO
            EVBEnum.Companion.YesNoAutostart.NO -> EVBEnum.Companion.YesNo.YES
            else -> field
        }

    /**
     * The string lists every property except useBackend.
     */
    override fun toString(): String =
        "EVBGlobalConfig(carReconnectCharge=$carReconnectCharge, debugValues=$debugValues" +
            ", elaadFunction=$elaadFunction, evbFunction=$evbFunction, phaseCurrentMaximum=" +
            "$phaseCurrentMaximum, phaseCurrentMinimum=$phaseCurrentMinimum, skipAuthorize=" +
            "$skipAuthorize, virtualCardId=$virtualCardId, defaultChargingDelay=$defaultChargingDelay" +
            ", externCurrentLoss=$externCurrentLoss, autoStart=$autoStart, cablePlugIn=" +
            "$cablePlugIn, connectorList=$connectorList, extraMeterValues=$extraMeterValues" +
            ", gpsValues=$gpsValues, offlineOnlyListed=$offlineOnlyListed, connectionTimeOut=" +
            "$connectionTimeOut, heartBeatInterval=$heartBeatInterval, meterValueSampleInterval=" +
            "$meterValueSampleInterval, autoStop=$autoStop, smartChargePause=$smartChargePause" +
            ", maxConnectors=$maxConnectors, unknown=$unknown)"
}
