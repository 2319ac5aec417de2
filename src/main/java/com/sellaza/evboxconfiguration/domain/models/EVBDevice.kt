/*
 * Declares the operations a charger device offers, every one asynchronous: each method returns
 * nothing and reports through an EVBCallback that gets either a value or an error. connect is the
 * only member that takes an EVBDeviceHandler, and it is internal, so only this module can hand a
 * device its handler. The whitelist methods share EVBCard, and the Wi-Fi methods share EVBNetwork
 * and EVBNetworkStatus. Identity fields are fixed at construction, except alias, which stays
 * mutable.
 */
package com.sellaza.evboxconfiguration.domain.models

import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn

/**
 * name and alias may be null, macAddress and rssi are required, and isEsp32 defaults to false.
 */
abstract class EVBDevice(val name: String?,
                         var alias: String?,
                         val macAddress: String,
                         val rssi: Int,
                         val isEsp32: Boolean = false) {

    /**
     * Declared contravariant (in T), so an EVBCallback<Any> can be passed where, for example, an
     * EVBCallback<Boolean> is expected.
     */
    interface EVBCallback<in T> {
        /**
         * The parameter is T? whatever T is, so receivers must handle a null value even for
         * non-null result types.
         */
        fun onResponse(value: T?)
        fun onError(throwable: Throwable)
    }

    /**
     * No other method takes a handler, so a device gets its EVBDeviceHandler only through this
     * call.
     */
    internal abstract fun connect(deviceHandler: EVBDeviceHandler)

    abstract fun authorize(password: String, callback: EVBCallback<Boolean>)

    abstract fun getServer(callback: EVBCallback<EVBServer>)

    abstract fun getAutoStart(callback: EVBCallback<String>)

    /**
     * The callback defaults to null, so callers may omit it, and Void means no result value is
     * carried.
     */
    abstract fun blink(callback: EVBCallback<Void>? = null)

    abstract fun setAutoStartMode(sessionCardId: String, callback: EVBCallback<Boolean>)

    abstract fun getWifiStatus(callback: EVBCallback<EVBNetworkStatus>)

    abstract fun setMaxCurrent(value: Int, callback: EVBCallback<Boolean>)

    abstract fun setMinCurrent(value: Int, callback: EVBCallback<Boolean>)

    abstract fun updateFirmware(latestFirmware: String, callback: EVBCallback<Boolean>)

    abstract fun getMaxCurrent(callback: EVBCallback<Int>)

    abstract fun getMinCurrent(callback: EVBCallback<Int>)

    abstract fun addCardToWhiteList(cards: List<EVBCard>, callback: EVBCallback<Boolean>)

    abstract fun clearWifi(callback: EVBCallback<Boolean>)

    abstract fun removeCardsFromWhiteList(cards: List<EVBCard>, callback: EVBCallback<Boolean>)

    /**
     * Unlike removeCardsFromWhiteList, this takes plain id strings and reports a list of EVBCard
     * rather than a Boolean.
     */
    abstract fun removeCardIdsFromWhiteList(cardIds: List<String>, callback: EVBCallback<List<EVBCard>>)

    abstract fun disconnect(callback: EVBCallback<Boolean>)

    abstract fun getConnectorKWhMeterAddress(callback: EVBCallback<List<EVBConnectorKWhMeterAddress>>)

    abstract fun setConnectorKWhMeterAddress(value: EVBConnectorKWhMeterAddress, callback: EVBCallback<String>)

    /**
     * Both the network and the authorization may be null, and success is reported as an
     * EVBNetworkStatus, not a Boolean.
     */
    abstract fun setWifi(evbNetwork: EVBNetwork?, authorization: String?, callback: EVBCallback<EVBNetworkStatus>)

    abstract fun getAPNConfig(callback: EVBCallback<EVBApn>)

    abstract fun getServerConfig(callback: EVBCallback<String>)

    abstract fun setUsesBackend(value: Boolean, callback: EVBCallback<Boolean>)

    abstract fun resetDevice(evbCallback: EVBCallback<String>)

    abstract fun setAPN(server: EVBServer?, callback: EVBCallback<Boolean>)

    abstract fun setAPNConfig(apn: EVBApn, callback: EVBCallback<Boolean>)

    abstract fun setServer(server: EVBServer?, callback: EVBCallback<Boolean>)

    abstract fun setServerConfig(server: String?, callback: EVBCallback<Boolean>)

    abstract fun getWifiStatusNotifications(callback: EVBCallback<EVBNetworkStatus>)

    abstract fun triggerRFScan(timeoutInSec: Int, callback: EVBCallback<List<EVBSatellite>>)

    abstract fun getPairedSatellites(callback: EVBCallback<List<EVBSatellite>>)

    abstract fun getBootInfo(callback: EVBCallback<EVBBootInfo>)

    abstract fun triggerConnectionInfo(callback: EVBCallback<EVBConnectionInfo>)

    abstract fun pairSatellite(satelliteID: String, callback: EVBCallback<Boolean>)

    abstract fun getCardWhiteList(callback: EVBCallback<List<EVBCard>>)

    abstract fun getWifiNetwork(callback: EVBCallback<EVBNetwork>)

    abstract fun blinkSatellite(id: String, type: String, evbCallback: EVBCallback<Void>)

    abstract fun getUsesBackend(callback: EVBCallback<Boolean>)

    abstract fun scanWifiNetworks(callback: EVBCallback<List<EVBNetwork>>)

    abstract fun getConnectorPhaseRotation(evbCallback: EVBCallback<String>)

    abstract fun getConnectorCCIDACConfig(evbCallback: EVBCallback<EVBCCIDACConfig>)

    abstract fun setConnectorPhaseRotation(text: String?, evbCallback: EVBCallback<Boolean>)

    abstract fun setConnectorCCIDAC(evbccidac: EVBCCIDAC, evbCallback: EVBCallback<Boolean>)

    abstract fun setSerialAsConnectorId(value: Boolean, evbCallback: EVBCallback<Boolean>)

    abstract fun setConnectorList(value: Boolean, evbCallback: EVBCallback<Boolean>)

    abstract fun getLEDsIdleConfiguration(callback: EVBCallback<EVBLEDIdleConfigurationResponse>)

    /**
     * mode and level are required, while startTime and endTime may be null, and the callback
     * receives a String.
     */
    abstract fun setLEDsIdleConfiguration(
            mode: String,
            startTime: String?,
            endTime: String?,
            level: Int,
            evbCallback: EVBCallback<String>)
}
