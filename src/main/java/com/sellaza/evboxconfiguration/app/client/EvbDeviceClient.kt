/*
 * Turns each charger operation into a request sent through the connected EVBDeviceHandler. Each
 * request is paired with an EVBExpectedResponse that names the reply type and, where given, the
 * error shape, reply count and timeout. Requests are either Evb* command objects or OCPP functions
 * whose OcppPart carries a configuration key and value. Many operations chain asynchronous calls
 * (read a setting, then write, then report), passing results through nested callbacks. The only
 * shared state is the handler, which connect must set before any call, and a cached flag that
 * records how the station stores its auto-start setting.
 */
package com.sellaza.evboxconfiguration.app.client

import com.sellaza.evboxconfiguration.EVBHelper.Companion.OcppPart
import com.sellaza.evboxconfiguration.domain.EVBEnum
import com.sellaza.evboxconfiguration.domain.models.Authentication
import com.sellaza.evboxconfiguration.domain.models.EVBBootInfo
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDAC
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDACConfig
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBConnectionInfo
import com.sellaza.evboxconfiguration.domain.models.EVBConnectionInfoWrapper
import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBDeviceHandler
import com.sellaza.evboxconfiguration.domain.models.EVBEmptyResponse
import com.sellaza.evboxconfiguration.domain.models.EVBExpectedResponse
import com.sellaza.evboxconfiguration.domain.models.EVBLEDIdleConfigurationResponse
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconfiguration.domain.models.EVBResponse
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconfiguration.domain.models.EVBSatelliteWrapper
import com.sellaza.evboxconfiguration.domain.models.EVBServer
import com.sellaza.evboxconfiguration.domain.models.EvbApnSet
import com.sellaza.evboxconfiguration.domain.models.EvbBTConnect
import com.sellaza.evboxconfiguration.domain.models.EvbBTDisconnect
import com.sellaza.evboxconfiguration.domain.models.EvbBTShow
import com.sellaza.evboxconfiguration.domain.models.EvbLEDsIdleGet
import com.sellaza.evboxconfiguration.domain.models.EvbLEDsIdleSet
import com.sellaza.evboxconfiguration.domain.models.EvbServerGet
import com.sellaza.evboxconfiguration.domain.models.EvbServerSet
import com.sellaza.evboxconfiguration.domain.models.EvbWhiteListGet
import com.sellaza.evboxconfiguration.domain.models.EvbWifiClear
import com.sellaza.evboxconfiguration.domain.models.EvbWifiGet
import com.sellaza.evboxconfiguration.domain.models.EvbWifiScan
import com.sellaza.evboxconfiguration.domain.models.EvbWifiSet
import com.sellaza.evboxconfiguration.domain.models.EvbWifiStatusGet
import com.sellaza.evboxconfiguration.domain.models.EvbWifiStatusNotification
import com.sellaza.evboxconfiguration.domain.models.OCPPFunctions
import com.sellaza.evboxconfiguration.domain.models.OCPPResponse
import com.sellaza.evboxconfiguration.domain.models.OcppFunction
import com.sellaza.evboxconfiguration.domain.models.OcppFunctionWithRawObject
import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Device client that speaks to one charger through an EVBDeviceHandler. Every public operation
 * returns at once, and its outcome arrives later on the EVBCallback it was given. Calling any
 * operation before connect raises an AssertionError from getDeviceHandler.
 */
class EvbDeviceClient(name: String?,
                      alias: String?,
                      macAddress: String,
                      rssi: Int,
                      authorization: String?,
                      isEsp32: Boolean) : EVBDevice(name, alias, macAddress, rssi, isEsp32) {

    /**
     * Set by connect and read through getDeviceHandler. It stays null until connect runs, and a
     * later connect replaces it.
     */
    private var deviceHandler: EVBDeviceHandler? = null
    /**
     * Null until getAutoStart receives a non-null value. It then becomes true when that value was
     * the text "true" or "false" (any case), and false otherwise, for example a card id.
     * setAutoStartValue uses it to decide what to write.
     */
    private var autoStartIsFlag: Boolean? = null

    /**
     * Registers a listener for the message carrying SCAN_CONNECTION_ID rather than sending a
     * request. triggerConnectionInfo calls it only after the trigger has been acknowledged, so the
     * listener exists before the station is asked to push its connection info.
     */
    private fun fetchConnectionInfoInternal(callback: EVBCallback<EVBConnectionInfo>) {
        val connectionInfoCallback = object : EVBCallback<EVBConnectionInfoWrapper> {
            override fun onResponse(response: EVBConnectionInfoWrapper?) {
                // A wrapper arrives: its uuid is acknowledged with sendStatus before the inner
                // connection info is passed to the caller.
                if (response != null) {
                    sendStatus(response.uuid)
                    callback.onResponse(response.evbConnectionInfo)
                } else {
                    // A null wrapper throws from inside onResponse, and callback.onError is not
                    // called on this path.
                    throw RuntimeException("No evbConnectionInfo response from the machine!")
                }
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }
        }
        val expectedResponse = EVBExpectedResponse(
                connectionInfoCallback,
                responseTypeClass = EVBConnectionInfoWrapper::class
        )
        // registerCallback only waits for a message with this id and sends nothing itself.
        getDeviceHandler().registerCallback(OCPPFunctions.ScanSatellites.SCAN_CONNECTION_ID, expectedResponse)
    }

    /**
     * Adds cards as Accepted entries in a Differential local-list update. An empty list is
     * rejected at once, with no device traffic.
     */
    override fun addCardToWhiteList(cards: List<EVBCard>, callback: EVBCallback<Boolean>) {
        if (cards.isEmpty()) {
            callback.onError(RuntimeException("List of cards cannot be empty!"))
            return
        }
        // The device's LocalAuthListEnabled setting is checked, and turned on if needed, before
        // the list is sent. A failure at either step reaches callback.onError.
        runAfterLocalAuthEnabled(callback) {
            sendLocalListVersioned(cards, callback, OCPPFunctions.SendLocalList.SendLocalListPayload.UpdateType.Differential)
        }
    }

    /**
     * Logs in over the device link with the fixed client name "Android" and the given password.
     * This reply is given a timeout of 30000, longer than the default used by most other calls.
     */
    override fun authorize(password: String, callback: EVBCallback<Boolean>) {
        val btConnect = EvbBTConnect(name = "Android", pass = password)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class, timeout = 30000)
        getDeviceHandler().callFunction(btConnect, expectedResponse)
    }


    /**
     * Asks the device to show itself. The callback may be null, in which case the reply is not
     * reported.
     */
    override fun blink(callback: EVBCallback<Void>?) {
        getDeviceHandler().callFunction(EvbBTShow(), EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Makes one paired satellite show itself by writing a trigger text through
     * ChangeConfiguration. For example, type "A" and id "7" send key evb_Trigger with value
     * "RFShow,A,7".
     */
    override fun blinkSatellite(id: String, type: String, evbCallback: EVBCallback<Void>) {
        // Error shape for this reply: the ShowRFModule wrapper key with the name "RFShow", read as
        // a Boolean.
        val response: OCPPResponse<Boolean> = OCPPResponse(OCPPFunctions.ShowRFModule.wrapperKey ?: "", "RFShow", Boolean::class)
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class, errorResponse = response)
        val ocppPart = OcppPart("evb_Trigger", "RFShow,$type,$id")
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Sends the Wi-Fi clear command and reports the device's reply as a Boolean.
     */
    override fun clearWifi(callback: EVBCallback<Boolean>) {
        getDeviceHandler().callFunction(EvbWifiClear(), EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Must run before any other operation. Every request goes through the handler stored here.
     */
    override fun connect(deviceHandler: EVBDeviceHandler) {
        this.deviceHandler = deviceHandler
    }

    /**
     * Sends the link disconnect command through the handler. The stored handler is kept after this
     * call.
     */
    override fun disconnect(callback: EVBCallback<Boolean>) {
        getDeviceHandler().callFunction(EvbBTDisconnect(), EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Reads evb_APNName, then evb_APNUser only when the name came back non-null. The two reads run
     * one after the other, never in parallel.
     */
    override fun getAPNConfig(callback: EVBCallback<EVBApn>) {
        getConfigurationValue("evb_APNName", object : EVBCallback<String> {
            override fun onResponse(name: String?) {
                // A null name becomes an empty url in the reported EVBApn.
                val apnName = name ?: ""

                if (name != null) {
                    getConfigurationValue("evb_APNUser", object : EVBCallback<String> {
                        override fun onResponse(user: String?) {
                            // An empty or missing user is reported as null, so "" and no value
                            // look the same to the caller.
                            val apnUser = if (user.isNullOrEmpty()) null else user
                            callback.onResponse(EVBApn(
                                    url = apnName,
                                    user = apnUser
                            ))
                        }

                        override fun onError(throwable: Throwable) {
                            callback.onError(throwable)
                        }
                    })
                } else {
                    // No name was reported, so the user is not read and the EVBApn carries only
                    // the empty url.
                    callback.onResponse(EVBApn(
                            url = apnName
                    ))
                }
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }
        })
    }

    /**
     * Reads evb_AutoStart through GetConfiguration. As a side effect, it records in
     * autoStartIsFlag whether the station stores the setting as a true/false flag.
     */
    override fun getAutoStart(callback: EVBCallback<String>) {
        val autoStartCallback = object : EVBCallback<String> {
            override fun onResponse(value: String?) {
                if (value != null) {
                    // Example: "TRUE" or "false" sets the flag to true, while "ABC123" sets it to
                    // false.
                    autoStartIsFlag = value.equals("true", true) || value.equals("false", true)
                    callback.onResponse(value)
                }
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }
        }

        // The error shape uses the GetConfiguration wrapper key, or "" when that key is null, with
        // evb_AutoStart as the name.
        val response: OCPPResponse<Nothing> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_AutoStart")
        val expectedResponse = EVBExpectedResponse(autoStartCallback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        // evb_AutoStart is read with GetConfiguration. Only a non-null value updates
        // autoStartIsFlag and reaches callback.
        val ocppPart = OcppPart(listOf("evb_AutoStart"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads evb_BootInfo through GetConfiguration and parses the value as EVBBootInfo.
     */
    override fun getBootInfo(callback: EVBCallback<EVBBootInfo>) {
        val response: OCPPResponse<EVBBootInfo> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_BootInfo", EVBBootInfo::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)
        val ocppPart = OcppPart(listOf("evb_BootInfo"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Asks for the device's whitelist and parses each entry as an EVBCard.
     */
    override fun getCardWhiteList(callback: EVBCallback<List<EVBCard>>) {
        getDeviceHandler().callFunction(EvbWhiteListGet(), EVBExpectedResponse(callback, responseTypeClass = EVBCard::class))
    }

    /**
     * Builds the CCID/AC view from two reads in sequence: evb_ConnectorCcid first, then
     * evb_ConnectorCcidAC. An error in either read is reported, and the second read starts only
     * after the first succeeds.
     */
    override fun getConnectorCCIDACConfig(evbCallback: EVBCallback<EVBCCIDACConfig>) {
        getConnectorCcid(object : EVBCallback<String> {
            override fun onResponse(ccidV2: String?) {
                fetchConnectorCcidAc(object : EVBCallback<EVBCCIDAC> {
                    override fun onResponse(ccidAc: EVBCCIDAC?) {
                        // A null CCID/AC value ends the chain without any callback being invoked.
                        if (ccidAc != null) {
                            val ccid = ccidV2 ?: ""
                            // The Boolean is true when the evb_ConnectorCcid text contains
                            // ALLOWED_CCID_VALUE, ignoring case. A null evb_ConnectorCcid value
                            // counts as "" and so yields false.
                            evbCallback.onResponse(EVBCCIDACConfig(ccid.contains(EVBCCIDAC.ALLOWED_CCID_VALUE, true), ccidAc))
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        evbCallback.onError(throwable)
                    }

                })
            }

            override fun onError(throwable: Throwable) {
                evbCallback.onError(throwable)
            }
        })
    }

    /**
     * Reads evb_ConnectorKWhMeterAddress. The callback expects a list, while the error shape names
     * the single-entry type EVBConnectorKWhMeterAddress.
     */
    override fun getConnectorKWhMeterAddress(callback: EVBCallback<List<EVBConnectorKWhMeterAddress>>) {
        val response: OCPPResponse<EVBConnectorKWhMeterAddress?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_ConnectorKWhMeterAddress", EVBConnectorKWhMeterAddress::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_ConnectorKWhMeterAddress"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads the standard ConnectorPhaseRotation key as text.
     */
    override fun getConnectorPhaseRotation(evbCallback: EVBCallback<String>) {
        val response: OCPPResponse<String?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "ConnectorPhaseRotation", String::class)
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("ConnectorPhaseRotation"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    override fun getLEDsIdleConfiguration(callback: EVBCallback<EVBLEDIdleConfigurationResponse>) {
        getDeviceHandler().callFunction(EvbLEDsIdleGet(), EVBExpectedResponse(callback, responseTypeClass = EVBLEDIdleConfigurationResponse::class))
    }

    /**
     * Reads evb_MaximumStationCurrent as an Int. The matching write is setMaxCurrent.
     */
    override fun getMaxCurrent(callback: EVBCallback<Int>) {
        val response: OCPPResponse<Int?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_MaximumStationCurrent", Int::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_MaximumStationCurrent"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads evb_MinimumChargeCurrent as an Int. The matching write is setMinCurrent.
     */
    override fun getMinCurrent(callback: EVBCallback<Int>) {
        val response: OCPPResponse<Int?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_MinimumChargeCurrent", Int::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_MinimumChargeCurrent"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads evb_RFModules, the paired-satellite setting, and parses its entries as EVBSatellite.
     */
    override fun getPairedSatellites(callback: EVBCallback<List<EVBSatellite>>) {
        val response: OCPPResponse<EVBSatellite?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_RFModules", EVBSatellite::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_RFModules"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Fetches the server settings with the EvbServerGet command rather than through OCPP
     * configuration.
     */
    override fun getServer(callback: EVBCallback<EVBServer>) {
        getDeviceHandler().callFunction(EvbServerGet(), EVBExpectedResponse(callback, responseTypeClass = EVBServer::class))
    }

    /**
     * Reads evb_ServerURL through OCPP configuration as plain text. This is the OCPP counterpart
     * of getServer.
     */
    override fun getServerConfig(callback: EVBCallback<String>) {
        val response: OCPPResponse<String?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_ServerURL", String::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_ServerURL"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads evb_UseBackend as a Boolean.
     */
    override fun getUsesBackend(callback: EVBCallback<Boolean>) {
        val response: OCPPResponse<Boolean?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_UseBackend", Boolean::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_UseBackend"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Fetches the configured Wi-Fi network with the EvbWifiGet command.
     */
    override fun getWifiNetwork(callback: EVBCallback<EVBNetwork>) {
        getDeviceHandler().callFunction(EvbWifiGet(), EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Reads the current Wi-Fi status once.
     */
    override fun getWifiStatus(callback: EVBCallback<EVBNetworkStatus>) {
        getDeviceHandler().callFunction(EvbWifiStatusGet(), EVBExpectedResponse(callback, responseTypeClass = EVBNetworkStatus::class))
    }

    /**
     * Sends the Wi-Fi status notification command and reports replies as EVBNetworkStatus.
     */
    override fun getWifiStatusNotifications(callback: EVBCallback<EVBNetworkStatus>) {
        getDeviceHandler().callFunction(EvbWifiStatusNotification(), EVBExpectedResponse(callback, responseTypeClass = EVBNetworkStatus::class))
    }

    /**
     * Pairs a satellite by writing its id into evb_RFModules through ChangeConfiguration.
     */
    override fun pairSatellite(satelliteID: String, callback: EVBCallback<Boolean>) {
        val response: OCPPResponse<Boolean?> = OCPPResponse(OCPPFunctions.GetRFModules.wrapperKey ?: "", "evb_RFModules", Boolean::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart("evb_RFModules", satelliteID)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Removes cards by id: it reads the current whitelist, keeps every card whose idTag is not
     * listed, and sends the rest as a Full update. Unlike addCardToWhiteList, it does not check
     * LocalAuthListEnabled first.
     */
    override fun removeCardIdsFromWhiteList(cardIds: List<String>, callback: EVBCallback<List<EVBCard>>) {
        if (cardIds.isEmpty()) {
            callback.onError(RuntimeException("List of cards cannot be empty!"))
            return
        }
        getCardWhiteList(object : EVBCallback<List<EVBCard>> {
            override fun onResponse(response: List<EVBCard>?) {
                // A null whitelist is treated as empty, so the Full update then sends an empty
                // list.
                val listOfCards = response.orEmpty()
                // Example: whitelist A, B, C with ids ["B", "X"] keeps A and C. Ids not on the
                // list, such as X, are ignored.
                val newCardList = listOfCards.filter { !cardIds.contains(it.idTag) }
                // The caller receives the filtered list, not the device's Boolean, once the update
                // call reports a response.
                sendLocalListVersioned(newCardList, object : EVBCallback<Boolean> {
                    override fun onResponse(response: Boolean?) {
                        callback.onResponse(newCardList)
                    }

                    override fun onError(throwable: Throwable) {
                        callback.onError(throwable)
                    }

                }, OCPPFunctions.SendLocalList.SendLocalListPayload.UpdateType.Full)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }

        })
    }

    /**
     * Marks the given cards as Blocked instead of deleting them. An empty list is rejected at
     * once.
     */
    override fun removeCardsFromWhiteList(cards: List<EVBCard>, callback: EVBCallback<Boolean>) {
        if (cards.isEmpty()) {
            callback.onError(RuntimeException("List of cards cannot be empty!"))
            return
        }
        // As with adding, local authorization is switched on before the blocked entries are sent.
        runAfterLocalAuthEnabled(callback, action = {
            sendBlockedLocalList(cards, callback)
        })
    }

    /**
     * Requests a Hard reset through the OCPP Reset function, sending a raw payload object.
     */
    override fun resetDevice(evbCallback: EVBCallback<String>) {
        val response: OCPPResponse<String> = OCPPResponse(OCPPFunctions.Reset.wrapperKey
                ?: "", OCPPFunctions.Reset.name)
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class, errorResponse = response)
        // The payload is sent as an object, not as an OcppPart key/value pair.
        val payload = OCPPFunctions.Reset.ResetPayload(OCPPFunctions.Reset.ResetPayload.ResetType.Hard)
        getDeviceHandler().callFunction(OcppFunctionWithRawObject(OCPPFunctions.Reset, payload), expectedResponse)
    }

    /**
     * Starts a Wi-Fi scan and reports the networks it finds as a list.
     */
    override fun scanWifiNetworks(callback: EVBCallback<List<EVBNetwork>>) {
        // A scan gets 2 responses.
        getDeviceHandler().callFunction(EvbWifiScan(), EVBExpectedResponse(callback, EVBNetwork::class, true, numberOfResponses = 2))
    }

    /**
     * A null server sends null name, user and pass fields in EvbApnSet.
     */
    override fun setAPN(server: EVBServer?, callback: EVBCallback<Boolean>) {
        getDeviceHandler().callFunction(EvbApnSet(server?.name, server?.user, server?.pass), EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Writes the APN in three ChangeConfiguration steps: evb_APNName, then evb_APNUser, then
     * evb_APNPass. Each step waits for the previous one to succeed, and the first error stops the
     * chain.
     */
    override fun setAPNConfig(apn: EVBApn, callback: EVBCallback<Boolean>) {
        setApnField(apn.url, "evb_APNName", ApnCredentialsCallback(this, apn, callback))
    }

    /**
     * Sets the session card used for auto start, after LocalAuthListEnabled has been checked and,
     * if needed, turned on.
     */
    override fun setAutoStartMode(sessionCardId: String, callback: EVBCallback<Boolean>) {
        runAfterLocalAuthEnabled(callback, action = {
            setAutoStartValue(sessionCardId, callback)
        })
    }

    /**
     * Writes the CCID/AC value to evb_ConnectorCcidAC as the text produced by EVBCCIDAC's
     * toString.
     */
    override fun setConnectorCCIDAC(evbccidac: EVBCCIDAC, evbCallback: EVBCallback<Boolean>) {
        val response: OCPPResponse<Boolean?> = OCPPResponse(OCPPFunctions.GetRFModules.wrapperKey ?: "", "evb_ConnectorCcidAC", Boolean::class)
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart("evb_ConnectorCcidAC", evbccidac.toString())
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Writes the meter address as its toString text. No error shape is given for this reply.
     */
    override fun setConnectorKWhMeterAddress(value: EVBConnectorKWhMeterAddress, callback: EVBCallback<String>) {
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)

        val ocppPart = OcppPart("evb_ConnectorKWhMeterAddress", value.toString())
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Writes evb_ConnectorList as the text "true" or "false".
     */
    override fun setConnectorList(value: Boolean, evbCallback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart("evb_ConnectorList", if (value) "true" else "false")
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * A null text is passed unchanged as the value written to ConnectorPhaseRotation.
     */
    override fun setConnectorPhaseRotation(text: String?, evbCallback: EVBCallback<Boolean>) {
        val response: OCPPResponse<Boolean?> = OCPPResponse(OCPPFunctions.GetRFModules.wrapperKey ?: "", "ConnectorPhaseRotation", Boolean::class)
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart("ConnectorPhaseRotation", text)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Packs the idle LED settings into one comma-separated text. Example: mode "off", null times
     * and level 20 send "off,00:00:00Z,23:59:59Z,20".
     */
    override fun setLEDsIdleConfiguration(mode: String, startTime: String?, endTime: String?, level: Int, evbCallback: EVBCallback<String>) {
        // Missing times fall back to the full day, from 00:00:00Z to 23:59:59Z.
        val start = startTime ?: "00:00:00Z"
        val end = endTime ?: "23:59:59Z"
        getDeviceHandler().callFunction(EvbLEDsIdleSet("$mode,$start,$end,$level"), EVBExpectedResponse(evbCallback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Example: value 16 writes the text "16" to evb_MaximumStationCurrent.
     */
    override fun setMaxCurrent(value: Int, callback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart("evb_MaximumStationCurrent", value.toString())
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Writes the value to evb_MinimumChargeCurrent as decimal text.
     */
    override fun setMinCurrent(value: Int, callback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart("evb_MinimumChargeCurrent", value.toString())
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Writes evb_SerialAsConnectorId as the text "true" or "false".
     */
    override fun setSerialAsConnectorId(value: Boolean, evbCallback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(evbCallback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart("evb_SerialAsConnectorId", if (value) "true" else "false")
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Sends the server url, OCPP setting and modem port. A null server sends all three as null.
     */
    override fun setServer(server: EVBServer?, callback: EVBCallback<Boolean>) {
        val request = EvbServerSet(url = server?.url, ocpp = server?.ocpp, portOnModem = server?.portOnModem)
        getDeviceHandler().callFunction(request, EVBExpectedResponse(callback, responseTypeClass = EVBResponse::class))
    }

    /**
     * Writes evb_ServerURL through ChangeConfiguration.
     */
    override fun setServerConfig(server: String?, callback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)
        // Kotlin's toString on a null String? yields the text "null", so a null server writes
        // "null".
        val ocppPart = OcppPart("evb_ServerURL", server.toString())
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Writes evb_UseBackend with Boolean's text form, "true" or "false".
     */
    override fun setUsesBackend(value: Boolean, callback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart("evb_UseBackend", value.toString())
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Joins a Wi-Fi network and waits for up to three status replies within a 60000 timeout. A
     * null authorization selects OPEN; any non-null one, even "", selects WPA and is sent as the
     * key.
     */
    override fun setWifi(evbNetwork: EVBNetwork?, authorization: String?, callback: EVBCallback<EVBNetworkStatus>) {
        getDeviceHandler().callFunction(EvbWifiSet(
                evbNetwork?.ssid,
                evbNetwork?.macAddress,
                Authentication(
                        if (authorization == null) EVBEnum.Companion.AuthType.OPEN.value else EVBEnum.Companion.AuthType.WPA.value,
                        null,
                        authorization,
                        null,
                        null,
                        null
                ),
                null,
                null
        ), EVBExpectedResponse(callback, responseTypeClass = EVBNetworkStatus::class, numberOfResponses = 3, timeout = 60000))
    }

    /**
     * Sends the connection info trigger, then waits for the connection info notification.
     */
    override fun triggerConnectionInfo(callback: EVBCallback<EVBConnectionInfo>) {
        // Only the fact that the trigger was acknowledged matters here: its content is ignored,
        // and the listener is registered next.
        val triggerResponse = object : EVBCallback<EVBConnectionInfo> {
            override fun onResponse(response: EVBConnectionInfo?) {
                fetchConnectionInfoInternal(callback)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }

        }
        // The connection info itself does not come in this reply. It arrives later, through the
        // listener set up by fetchConnectionInfoInternal.
        val expectedResponse = EVBExpectedResponse(triggerResponse, responseTypeClass = OCPPResponse::class)
        // The trigger is a ChangeConfiguration whose key is the ScanSatellites name and whose
        // value is the CONNECTION_INFO option.
        val ocppPart = OcppPart(OCPPFunctions.ScanSatellites.name, OCPPFunctions.ScanSatellites.ScanSatellitesPayload.RFTriggerOption.CONNECTION_INFO.value)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Two-step RF scan: a trigger write starts the scan, then scanSatellites waits for the result
     * message. The listener is registered only after the trigger is acknowledged.
     */
    override fun triggerRFScan(duration: Int, callback: EVBCallback<List<EVBSatellite>>) {
        val triggerResponse = object : EVBCallback<String> {
            // The acknowledgement text is ignored; any successful reply starts the wait.
            override fun onResponse(response: String?) {
                scanSatellites(duration, callback)
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }

        }
        val expectedResponse = EVBExpectedResponse(triggerResponse, responseTypeClass = OCPPResponse::class)
        // Example: duration 30 sends the SCAN option's value followed by ",30".
        val ocppPart = OcppPart(OCPPFunctions.ScanSatellites.name, OCPPFunctions.ScanSatellites.ScanSatellitesPayload.RFTriggerOption.SCAN.value + "," + duration)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Asks the device to fetch the given firmware, using the current UTC time as the retrieve
     * date. The reply is read as an EVBEmptyResponse.
     */
    override fun updateFirmware(latestFirmware: String, callback: EVBCallback<Boolean>) {
        // The calendar and the formatter both use UTC, so the text does not depend on the phone's
        // own zone.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Locale.US keeps the digits and separators in ASCII, whatever the device language.
        val dateFormatter = SimpleDateFormat("2000-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
        val time = dateFormatter.format(calendar.time)
        val response = EVBExpectedResponse(callback, EVBEmptyResponse::class)
        val payload = OCPPFunctions.UpdateFirmware.UpdateFirmwarePayload(latestFirmware, retrieveDate = time)
        getDeviceHandler().callFunction(OcppFunctionWithRawObject(OCPPFunctions.UpdateFirmware, payload), response)
    }

    /**
     * Writes evb_AutoStart in the form the station already uses. When that form is unknown, it
     * reads it first and tries again.
     */
    private fun setAutoStartValue(value: String, callback: EVBCallback<Boolean>) {
        // The value sent depends on what the station reported earlier. If autoStartIsFlag is true,
        // the stored value is textual "true"/"false", so the card id is reduced to a flag: "" sends
        // "false" and "ABC123" sends "true". Otherwise the card id itself is sent, so "ABC123"
        // sends "ABC123".
        val start = if (autoStartIsFlag == true) if (value.isEmpty()) "false" else "true" else value
        // The form is still unknown: getAutoStart is read first. It sets the flag only on a
        // non-null value, and the retry happens only after that, so at most one extra read occurs.
        if (autoStartIsFlag == null) {
            getAutoStart(object : EVBCallback<String> {
                override fun onResponse(response: String?) {
                    // A non-null flag means the retry takes the write path below. A null value
                    // leaves the flag unset, and the caller is then never answered.
                    if (autoStartIsFlag != null) {
                        setAutoStartValue(value, callback)
                    }
                }

                override fun onError(throwable: Throwable) {
                    callback.onError(throwable)
                }

            })
            return
        }
        // The write is only reached once autoStartIsFlag is known, so start was chosen from a
        // settled form.
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart("evb_AutoStart", start)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Every request path goes through this call, so each operation fails the same way, with an
     * AssertionError, before connect.
     */
    fun getDeviceHandler() = deviceHandler ?: throw AssertionError("Not connected")

    /**
     * Writes a single configuration key. It is shared by the three APN steps so that each step can
     * hand over its own callback.
     */
    private fun setApnField(value: String, key: String, callback: EVBCallback<Boolean>) {
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class)
        val ocppPart = OcppPart(key, value)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.ChangeConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads evb_ConnectorCcidAC, the second step of getConnectorCCIDACConfig.
     */
    private fun fetchConnectorCcidAc(callback: EVBCallback<EVBCCIDAC>) {
        val response: OCPPResponse<EVBCCIDAC?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_ConnectorCcidAC", EVBCCIDAC::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("evb_ConnectorCcidAC"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads any configuration key as text. getAPNConfig uses it for the APN name and user.
     */
    private fun getConfigurationValue(key: String, callback: EVBCallback<String>) {
        val response: OCPPResponse<String?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", key, String::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf(key), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Reads evb_ConnectorCcid, the first step of getConnectorCCIDACConfig.
     */
    private fun getConnectorCcid(callback: EVBCallback<String>) {
        val response: OCPPResponse<String?> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "evb_ConnectorCcid", String::class)
        val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)
        val ocppPart = OcppPart(listOf("evb_ConnectorCcid"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Sends a local list one version higher than the device's current one. It first reads the
     * version with GetLocalListVersion, then sends SendLocalList with the given update type.
     */
    private fun sendLocalListVersioned(cards: List<EVBCard>, callback: EVBCallback<Boolean>, updateType: OCPPFunctions.SendLocalList.SendLocalListPayload.UpdateType) {
        val localAuthorizationList = mutableListOf<OCPPFunctions.SendLocalList.LocalAuthorization>()
        // Every card becomes an Accepted entry keyed by its idTag. Duplicate idTags are kept as
        // separate entries.
        cards.map {
            localAuthorizationList.add(OCPPFunctions.SendLocalList.LocalAuthorization(
                    OCPPFunctions.SendLocalList.IdTagInfo(OCPPFunctions.SendLocalList.IdTagInfo.Status.Accepted), it.idTag))
        }
        // The send happens inside this callback, so the new version is always derived from a fresh
        // read.
        val versionCallback = object : EVBCallback<Int?> {
            override fun onResponse(version: Int?) {
                if (version != null) {
                    val response: OCPPResponse<Nothing> = OCPPResponse(OCPPFunctions.SendLocalList.wrapperKey ?: "", OCPPFunctions.SendLocalList.name)
                    val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)
                    // Example: the device reports version 4, so the list is sent as version 5.
                    val payload = OCPPFunctions.SendLocalList.SendLocalListPayload(version + 1, localAuthorizationList, updateType)
                    getDeviceHandler().callFunction(OcppFunctionWithRawObject(OCPPFunctions.SendLocalList, payload), expectedResponse)
                } else {
                    // No version reported: nothing is sent and the caller gets an error.
                    callback.onError(RuntimeException("No local list version found!"))
                }
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                callback.onError(throwable)
            }
        }
        // GetLocalListVersion takes no key or value, so the OcppPart below is empty.
        val response: OCPPResponse<Nothing> = OCPPResponse(OCPPFunctions.GetLocalListVersion.wrapperKey ?: "", OCPPFunctions.GetLocalListVersion.name)
        val expectedResponse = EVBExpectedResponse(versionCallback, OCPPResponse::class, response)
        val ocppPart = OcppPart(null, null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetLocalListVersion, ocppPart), expectedResponse)
    }

    /**
     * Same two-step flow as sendLocalListVersioned, but each card is marked Blocked and no update
     * type is passed, so the payload's own default applies.
     */
    private fun sendBlockedLocalList(cards: List<EVBCard>, callback: EVBCallback<Boolean>) {
        val localAuthorizationList = mutableListOf<OCPPFunctions.SendLocalList.LocalAuthorization>()
        cards.map {
            localAuthorizationList.add(OCPPFunctions.SendLocalList.LocalAuthorization(
                    OCPPFunctions.SendLocalList.IdTagInfo(OCPPFunctions.SendLocalList.IdTagInfo.Status.Blocked), it.idTag))
        }
        val versionCallback = object : EVBCallback<Int?> {
            override fun onResponse(version: Int?) {
                if (version != null) {
                    val response: OCPPResponse<Nothing> = OCPPResponse(OCPPFunctions.SendLocalList.wrapperKey ?: "", OCPPFunctions.SendLocalList.name)
                    val expectedResponse = EVBExpectedResponse(callback, responseTypeClass = OCPPResponse::class, errorResponse = response)
                    // The version is again the device's current one plus one, e.g. 4 becomes 5.
                    val payload = OCPPFunctions.SendLocalList.SendLocalListPayload(version + 1, localAuthorizationList)
                    getDeviceHandler().callFunction(OcppFunctionWithRawObject(OCPPFunctions.SendLocalList, payload), expectedResponse)
                } else {
                    callback.onError(RuntimeException("No local list version found!"))
                }
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                callback.onError(throwable)
            }
        }
        val response: OCPPResponse<Nothing> = OCPPResponse(OCPPFunctions.GetLocalListVersion.wrapperKey ?: "", OCPPFunctions.GetLocalListVersion.name)
        val expectedResponse = EVBExpectedResponse(versionCallback, OCPPResponse::class, response)
        val ocppPart = OcppPart(null, null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetLocalListVersion, ocppPart), expectedResponse)
    }

    /**
     * Reads LocalAuthListEnabled and, if it is false, enables it before running action. action
     * runs once on success; otherwise callback receives the error.
     */
    private fun runAfterLocalAuthEnabled(callback: EVBCallback<*>, action: () -> Unit) {
        val localList = object : EVBCallback<Boolean?> {
            override fun onResponse(response: Boolean?) {
                // A null setting counts as a failure, not as disabled.
                if (response != null) {
                    val wasEnabled = response
                    // Disabled: SetLocalAuthList writes "true", and action runs after that write
                    // replies.
                    if (!wasEnabled) {
                        val enableAuthCallback = object : EVBCallback<Boolean?> {
                            override fun onResponse(response: Boolean?) {
                                // The reply's value is not checked; any successful response lets
                                // action run.
                                action()
                            }

                            override fun onError(throwable: Throwable) {
                                callback.onError(throwable)
                            }

                        }
                        // The error shape for the enabling write reads LocalAuthListEnabled as a
                        // Boolean under the SetLocalAuthList wrapper key.
                        val expectedResponse = EVBExpectedResponse(enableAuthCallback, responseTypeClass = OCPPResponse::class, errorResponse = OCPPResponse<Boolean>(OCPPFunctions.SetLocalAuthList.wrapperKey
                                ?: "", "LocalAuthListEnabled", Boolean::class))
                        val ocppPart = OcppPart("LocalAuthListEnabled", "true")
                        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.SetLocalAuthList, ocppPart), expectedResponse)
                    } else {
                        // Already enabled: action runs without any extra request.
                        action()
                    }
                } else {
                    // Reached when the read succeeded but held no value, so action never runs.
                    callback.onError(java.lang.RuntimeException("No response from local Auth found!"))
                }
            }

            override fun onError(throwable: Throwable) {
                throwable.printStackTrace()
                callback.onError(throwable)
            }

        }
        // The read that starts the chain, asking GetConfiguration for LocalAuthListEnabled only.
        val response: OCPPResponse<Boolean> = OCPPResponse(OCPPFunctions.GetConfiguration.wrapperKey ?: "", "LocalAuthListEnabled", Boolean::class)
        val expectedResponse = EVBExpectedResponse(localList, responseTypeClass = OCPPResponse::class, errorResponse = response)

        val ocppPart = OcppPart(listOf("LocalAuthListEnabled"), null)
        getDeviceHandler().callFunction(OcppFunction(OCPPFunctions.GetConfiguration, ocppPart), expectedResponse)
    }

    /**
     * Waits for the scan result message with SCAN_RESPONSE_ID, allowing ten units more than the
     * scan duration. Example: duration 30 gives a timeout of (30 + 10) * 1000 = 40000.
     */
    private fun scanSatellites(duration: Int, callback: EVBCallback<List<EVBSatellite>>) {
        val evbResponse = object : EVBCallback<EVBSatelliteWrapper?> {
            override fun onResponse(response: EVBSatelliteWrapper?) {
                // Each result is acknowledged with its uuid before the satellites reach the
                // caller. A null result throws instead of reporting an error.
                if (response != null) {
                    sendStatus(response.uuid)
                    callback.onResponse(response.satellites)
                } else {
                    throw RuntimeException("No EVBSatellite response from the machine!")
                }
            }

            override fun onError(throwable: Throwable) {
                callback.onError(throwable)
            }
        }
        val expectedResponse = EVBExpectedResponse(evbResponse, EVBSatelliteWrapper::class, timeout = (duration + 10) * 1000L)
        getDeviceHandler().registerCallback(OCPPFunctions.ScanSatellites.SCAN_RESPONSE_ID, expectedResponse)
    }

    /**
     * Acknowledges a pushed message by sending SendStatus with true, tagged with that message's
     * uuid. The reply goes to IgnoreResponseCallback.
     */
    private fun sendStatus(uuid: String) {
        val response: IgnoreResponseCallback = IgnoreResponseCallback()
        val expectedResponse = EVBExpectedResponse(response, String::class)
        val payload = OCPPFunctions.SendStatus.SendStatusPayload(true)
        getDeviceHandler().callFunction(OcppFunctionWithRawObject(OCPPFunctions.SendStatus, payload, uuid), expectedResponse)
    }

    /**
     * Discards both replies and errors, for acknowledgements whose outcome has no caller waiting
     * on it.
     */
    internal class IgnoreResponseCallback() : EVBCallback<String?> {
        override fun onResponse(response: String?) {
            // We do nothing
        }

        override fun onError(throwable: Throwable) {
            // We do nothing
        }
    }

    /**
     * Second step of setAPNConfig: once the name write succeeds, it writes the user. It holds the
     * client, the APN and the caller's callback for the final step.
     */
    class ApnCredentialsCallback(private val client: EvbDeviceClient, private val apn: EVBApn, private val callback: EVBCallback<Boolean>) : EVBCallback<Boolean> {
        override fun onResponse(response: Boolean?) {
            // A null user is written as "". The response value of the name write is not checked.
            client.setApnField(apn.user ?: "", "evb_APNUser", ApnPasswordCallback(this))
        }

        override fun onError(throwable: Throwable) {
            callback.onError(throwable)
        }

        /**
         * Third step: once the user write succeeds, it writes the password and hands the caller's
         * callback to that last write, so the caller sees only the final result.
         */
        class ApnPasswordCallback(private val credentials: ApnCredentialsCallback) : EVBCallback<Boolean> {
            override fun onResponse(response: Boolean?) {
                // A null password is written as "", matching how a null user is handled.
                credentials.client.setApnField(credentials.apn.password
                        ?: "", "evb_APNPass", credentials.callback)
            }

            override fun onError(throwable: Throwable) {
                credentials.callback.onError(throwable)
            }

        }

    }
}
