/*
 * Defines the requests this app can send to a charging station. Each nested object implements
 * OcppBase with a request name and a wrapper key, and some also hold constant strings such as
 * configuration key names or trigger identifiers. Where a request takes arguments, a nested data
 * class renders them as JSON text through an overridden toString. Nested values are built by
 * calling their own toString inside the parent's template. Every member is a constant, an object
 * singleton or immutable data, so nothing here holds state that changes between calls.
 */
package com.sellaza.evboxconfiguration.domain.models

/**
 * This file contains the functions that are available to use on the charging station when
 * using OCPP.
 *
 *  Each function will use the structure: FunctionName : OcppBase,
 * where [OcppBase] contains the name and wrapper object of a function. A function can also contain
 * predefined CONST's related to the function itself.
 *
 * Next to the function object, data classes or equivalent can be added to form the structure of the
 * payload the function uses. Payload structures implement the [BaseFunction] interface and
 * provide their own string representation.
 */
object OCPPFunctions {

    /**
     * Sends an evb_Trigger request whose argument sits under the type key. ShowRFModule reuses the
     * same request name with a different wrapper key.
     */
    object ScanSatellites : OcppBase {
        override val name: String = "evb_Trigger"
        override val wrapperKey: String = "type"

        /**
         * These identifier strings are grouped with this request, but nothing in this object reads
         * them.
         */
        const val SCAN_CONNECTION_ID = "evbConnectionInfo"
        const val SCAN_RESPONSE_ID = "evbRFScan"

        data class ScanSatellitesPayload(
            val type: RFTriggerOption
        ) : BaseFunction {
            /**
             * Overriding toString replaces the data class default, so printing or logging the
             * payload also yields this JSON. For example, SCAN gives {"type":"RFScan"}.
             */
            override fun toString() = "{\"type\":\"${type.value}\"}"

            enum class RFTriggerOption(val value: String) {
                SCAN("RFScan"),
                /**
                 * The three comma-separated names go out as one string in the type field:
                 * {"type":"RFShow,ChargeBox,SmartGrid"}.
                 */
                BLINK("RFShow,ChargeBox,SmartGrid"),
                STATUS("Status"),
                CONNECTION_INFO("ConnectionInfo")
            }
        }
    }

    /**
     * Reads configuration through the configurationKey wrapper. EVB_BOOTINFO is one key name that
     * can be asked for.
     */
    object GetConfiguration : OcppBase {
        override val name: String = "GetConfiguration"
        override val wrapperKey: String = "configurationKey"

        const val EVB_BOOTINFO = "evb_BootInfo"
    }

    /**
     * Has no payload class or constants; only the request name and the listVersion wrapper key are
     * defined.
     */
    object GetLocalListVersion : OcppBase {
        override val name: String = "GetLocalListVersion"
        override val wrapperKey: String = "listVersion"
    }

    object SendLocalList : OcppBase {
        override val name: String = "SendLocalList"
        override val wrapperKey: String = "status"

        /**
         * The list version comes first in the JSON, followed by the entries and the update type.
         * Each entry renders itself through LocalAuthorization.toString.
         */
        data class SendLocalListPayload(
            val listVersion: Int,
            val localAuthorizationList: List<LocalAuthorization>,
            val updateType: UpdateType = UpdateType.Differential
        ) : BaseFunction {
            /**
             * The list is embedded through List.toString, which joins element strings with ", "
             * inside brackets. One Accepted entry with idTag ABC and version 3 gives
             * {"listVersion":3,"localAuthorizationList":[{"idTagInfo":{"status":"Accepted"},"idTag":"ABC"}],"updateType":"Differential"}.
             * An empty list renders as [].
             */
            override fun toString() =
                "{\"listVersion\":$listVersion,\"localAuthorizationList\":$localAuthorizationList," +
                    "\"updateType\":\"${updateType.value}\"}"

            /**
             * The payload uses Differential unless the caller passes Full.
             */
            enum class UpdateType(val value: String) {
                Full("Full"),
                Differential("Differential")
            }
        }

        /**
         * This class does not implement BaseFunction; it only appears as an element inside
         * SendLocalListPayload.
         */
        data class LocalAuthorization(
            val idTagInfo: IdTagInfo,
            val idTag: String
        ) {
            /**
             * idTagInfo is inserted without quotes because its own toString already yields a JSON
             * object, while idTag is a plain string and gets quoted.
             */
            override fun toString() = "{\"idTagInfo\":$idTagInfo,\"idTag\":\"$idTag\"}"
        }

        data class IdTagInfo(
            val status: Status
        ) {
            /**
             * With Blocked this gives {"status":"Blocked"}.
             */
            override fun toString() = "{\"status\":\"${status.value}\"}"

            enum class Status(val value: String) {
                Accepted("Accepted"),
                Blocked("Blocked")
            }
        }
    }

    /**
     * This object carries no payload class; it is mainly a catalogue of configuration key names.
     */
    object ChangeConfiguration : OcppBase {
        override val name = "ChangeConfiguration"
        /**
         * This is the only object here whose wrapper key is null; every other object supplies a
         * string.
         */
        override val wrapperKey: String? = null

        /**
         * These two values equal the request names of the GetLocalListVersion and SendLocalList
         * objects above.
         */
        const val EVB_GET_LOCAL_LIST_VERSION = "GetLocalListVersion"
        const val EVB_SEND_LOCAL_LIST = "SendLocalList"

        const val HEARTBEATINTERVAL = "HeartbeatInterval"
        const val LIGHTINTENSITY = "LightIntensity"
        const val RESETRETRIES = "ResetRetries"
        const val CONNECTIONTIMEOUT = "ConnectionTimeOut"
        const val WEBSOCKETPINGINTERVAL = "WebSocketPingInterval"

        const val DEFAULTCHARGINGDELAY = "DefaultChargingDelay"
        const val EVB_DEFAULTCHARGINGDELAY = "evb_DefaultChargingDelay"
        const val AUTHORIZATIONKEY = "AuthorizationKey"
        const val LOCALAUTHLISTENABLED = "LocalAuthListEnabled"
        /**
         * The _READ_ONLY suffix exists only in the constant's Kotlin name. The string value is the
         * bare key, so it matches the key the station uses.
         */
        const val SUPPORTEDFEATUREPROFILES_READ_ONLY = "SupportedFeatureProfiles"
        const val AUTHORIZEREMOTETXREQUESTS = "AuthorizeRemoteTxRequests"
        const val LOCALPREAUTHORIZE = "LocalPreAuthorize"
        const val AUTHORIZATIONCACHEENABLED = "AuthorizationCacheEnabled"
        const val ALLOWOFFLINETXFORUNKNOWNID = "AllowOfflineTxForUnknownId"
        const val LOCALAUTHORIZEOFFLINE_READ_ONLY = "LocalAuthorizeOffline"
        const val LOCALAUTHLISTMAXLENGTH_READ_ONLY = "LocalAuthListMaxLength"
        const val SENDLOCALLISTMAXLENGTH_READ_ONLY = "SendLocalListMaxLength"
        const val EVB_WEBSOCKETPONGTIMEOUT = "evb_WebSocketPongTimeOut"
        const val STOPTRANSACTIONONEVSIDEDISCONNECT = "StopTransactionOnEVSideDisconnect"
        const val UNLOCKCONNECTORONEVSIDEDISCONNECT = "UnlockConnectorOnEVSideDisconnect"

        const val CLOCKALIGNEDDATAINTERVAL = "ClockAlignedDataInterval"
        const val CONNECTORPHASEROTATIONMAXLENGTH_READ_ONLY = "ConnectorPhaseRotationMaxLength"
        const val CONNECTORPHASEROTATION = "ConnectorPhaseRotation"
        const val GETCONFIGURATIONMAXKEYS_READ_ONLY = "GetConfigurationMaxKeys"
        const val METERVALUESALIGNEDDATAMAXLENGTH_READ_ONLY = "MeterValuesAlignedDataMaxLength"
        const val METERVALUESSAMPLEDDATAMAXLENGTH_READ_ONLY = "MeterValuesSampledDataMaxLength"
        const val METERVALUESALIGNEDDATA = "MeterValuesAlignedData"
        const val METERVALUESAMPLEINTERVAL = "MeterValueSampleInterval"
        const val METERVALUESSAMPLEDDATA = "MeterValuesSampledData"
        const val STOPTXNALIGNEDDATAMAXLENGTH_READ_ONLY = "StopTxnAlignedDataMaxLength"
        const val STOPTXNALIGNEDDATA_READ_ONLY = "StopTxnAlignedData"
        const val STOPTXNSAMPLEDDATAMAXLENGTH_READ_ONLY = "StopTxnSampledDataMaxLength"
        const val STOPTXNSAMPLEDDATA_READ_ONLY = "StopTxnSampledData"
        const val EVB_SUPPORTEDMEASURANDS_READ_ONLY = "evb_SupportedMeasurands"
        const val CONNECTORSWITCH3TO1PHASESUPPORTED_READ_ONLY = "ConnectorSwitch3to1PhaseSupported"

        /**
         * Keys with the evb_ prefix keep that prefix in their value, unlike the standard-named
         * keys above.
         */
        const val EVB_CARRECONNECTCHARGE = "evb_CarReconnectCharge"
        const val EVB_SKIPAUTHORIZE = "evb_SkipAuthorize"
        const val EVB_USEBACKEND = "evb_UseBackend"
        const val EVB_RESUMEAFTERRESET = "evb_ResumeAfterReset"
        const val EVB_SMARTCHARGEPAUSE = "evb_SmartChargePause"

        const val EVB_EVBFUNCTION = "evb_EVBFunction"
        const val EVB_RF_MODULES = "evb_RFModules"
        const val EVB_DEBUGVALUES = "evb_DebugValues"
        const val EVB_DEBUGPORT = "evb_DebugPort"
        const val EVB_SERVICEPORT = "evb_ServicePort"
        const val EVB_LEDSIDLEOFF = "evb_LEDsIdleOff"
        const val EVB_LEDSIDLEON = "evb_LEDsIdleOn"
        const val EVB_NETWORK = "evb_Network"
        const val EVB_CONNECTORLIST = "evb_ConnectorList"
        const val EVB_CONNECTORLISTORDER = "evb_ConnectorListOrder"
        const val EVB_CONNECTORKWHMETERADDRESS = "evb_ConnectorKWhMeterAddress"
        const val EVB_CONNECTORCCID = "evb_ConnectorCcid"
        const val EVB_CONNECTORCCIDDC = "evb_ConnectorCcidDC"
        const val EVB_CONNECTORCCIDAC = "evb_ConnectorCcidAC"
        const val EVB_CONNECTORINPUT1 = "evb_ConnectorInput1"
        const val EVB_CONNECTORINPUT2 = "evb_ConnectorInput2"
        const val EVB_CONNECTORRELAY = "evb_ConnectorRelay"
        const val EVB_CONNECTORPROTECTIONRELAY = "evb_ConnectorProtectionRelay"
        const val EVB_CONNECTORCABLELOCK = "evb_ConnectorCableLock"
        const val EVB_MAXCONNECTORS = "evb_MaxConnectors"
        const val EVB_GPSVALUES = "evb_GPSValues"
        const val EVB_STATIONIDENTITY = "evb_StationIdentity"
        const val EVB_LEDSIDLESTATE = "evb_LEDsIdleState"
        const val EVB_SERIALASCONNECTORID = "evb_SerialAsConnectorId"
        const val EVB_SERVEROCPP = "evb_ServerOCPP"
        const val EVB_SERVERPORTONCHARGESTATION = "evb_ServerPortOnChargeStation"
        const val EVB_SERVERURL = "evb_ServerURL"
        const val EVB_CONNECTORPULSEPERKWH = "evb_ConnectorPulsePerKWh"
        const val EVB_ELAADFUNCTION = "evb_ELaadFunction"
        const val EVB_LATESTSECURITYLAYER = "evb_LatestSecurityLayer"
        const val EVB_TRIGGER = "evb_Trigger"
        const val EVB_MAXIMUMSTATIONCURRENT = "evb_MaximumStationCurrent"
        const val EVB_PROGRAMCARDUSE = "evb_ProgramCardUse"
        const val EVB_MINIMUMCHARGECURRENT = "evb_MinimumChargeCurrent"
        const val EVB_MINIMIZESERVERLOAD = "evb_MinimizeServerLoad"
        const val EVB_OFFLINEUNLOCKCONNECTORONEVSIDEDISCONNECT = "evb_OfflineUnlockConnectorOnEVSideDisconnect"
        const val EVB_PROGRAMCARDS = "evb_ProgramCards"
        const val EVB_AUTOSTART = "evb_AutoStart"
        const val EVB_AUTOSTOP = "evb_AutoStop"

        /**
         * These APN keys are plain string constants like the rest; this object attaches no
         * handling to them.
         */
        const val EVB_APNNAME = "evb_APNName"
        const val EVB_APNUSER = "evb_APNUser"
        const val EVB_APNPASS = "evb_APNPass"

        // Read only parameter configs
        const val SUPPORTEDFEATUREPROFILESMAXLENGTH_READ_ONLY = "SupportedFeatureProfilesMaxLength"
        const val SUPPORTEDFILETRANSFERPROTOCOLS_READ_ONLY = "SupportedFileTransferProtocols"
        const val CHARGINGSCHEDULEMAXPERIODS_READ_ONLY = "ChargingScheduleMaxPeriods"
        const val CHARGEPROFILEMAXSTACKLEVEL_READ_ONLY = "ChargeProfileMaxStackLevel"
        const val CHARGINGSCHEDULEALLOWEDCHARGINGRATEUNIT_READ_ONLY = "ChargingScheduleAllowedChargingRateUnit"
        const val MAXCHARGINGPROFILESINSTALLED_READ_ONLY = "MaxChargingProfilesInstalled"
        const val BLINKREPEAT_READ_ONLY = "BlinkRepeat"

        /**
         * This group of read-only keys follows the same naming rule: the suffix is dropped from
         * the value.
         */
        const val NUMBEROFCONNECTORS_READ_ONLY = "NumberOfConnectors"
        const val MAXENERGYONINVALIDID_READ_ONLY = "MaxEnergyOnInvalidId"
        const val MINIMUMSTATUSDURATION_READ_ONLY = "MinimumStatusDuration"
        const val RESERVECONNECTORZEROSUPPORTED_READ_ONLY = "ReserveConnectorZeroSupported"
        const val STOPTRANSACTIONONINVALIDID_READ_ONLY = "StopTransactionOnInvalidId"
        const val TRANSACTIONMESSAGEATTEMPTS_READ_ONLY = "TransactionMessageAttempts"
        const val TRANSACTIONMESSAGERETRYINTERVAL_READ_ONLY = "TransactionMessageRetryInterval"
    }

    /**
     * Reports through the status wrapper, like SendLocalList and SendStatus.
     */
    object UpdateFirmware : OcppBase {
        override val name: String = "UpdateFirmware"
        override val wrapperKey: String = "status"

        /**
         * Only location is required. Omitted arguments fall back to 1 retry, a retry interval of
         * 60 and the fixed retrieveDate string shown.
         */
        data class UpdateFirmwarePayload(
            val location: String,
            val retries: Int = 1,
            val retrieveDate: String = "2019-11-12T22:33:32.112Z",
            val retryInterval: Int = 60
        ) : BaseFunction {
            /**
             * Numbers are written unquoted and strings quoted. location x with the defaults
             * renders as
             * {"location":"x","retries":1,"retrieveDate":"2019-11-12T22:33:32.112Z","retryInterval":60}.
             */
            override fun toString() =
                "{\"location\":\"$location\",\"retries\":$retries,\"retrieveDate\":\"$retrieveDate\"," +
                    "\"retryInterval\":$retryInterval}"
        }
    }

    /**
     * Uses the DataTransfer request name even though the object is called SendStatus.
     */
    object SendStatus : OcppBase {
        override val name: String = "DataTransfer"
        override val wrapperKey: String = "status"

        data class SendStatusPayload(
            val accepted: Boolean
        ) : BaseFunction {
            override fun toString(): String {
                // A Boolean maps to one of two fixed words: true gives {"status":"Accepted"} and
                // false gives {"status":"Rejected"}.
                return "{\"status\":\"${if (accepted) "Accepted" else "Rejected"}\"}"
            }
        }
    }

    /**
     * Shares the evb_Trigger name with ScanSatellites but reads its result under the value key.
     * EVB_SHOWRF matches the first name in RFTriggerOption.BLINK.
     */
    object ShowRFModule : OcppBase {
        override val name: String = "evb_Trigger"
        override val wrapperKey: String = "value"

        const val EVB_SHOWRF = "RFShow"
    }

    /**
     * Uses the ChangeConfiguration request name, but unlike the ChangeConfiguration object it uses
     * status as its wrapper key.
     */
    object SetLocalAuthList : OcppBase {
        override val name: String = "ChangeConfiguration"
        override val wrapperKey: String = "status"
    }

    /**
     * Both the request name and the wrapper key are the string status.
     */
    object GetRFModules : OcppBase {
        override val name: String = "status"
        override val wrapperKey: String = "status"
    }

    object Reset : OcppBase {
        override val name: String = "Reset"
        override val wrapperKey: String = "type"

        /**
         * ResetType has a single constant, so this payload always renders as {"type":"Hard"}.
         */
        data class ResetPayload(val type: ResetType) : BaseFunction {
            override fun toString() = "{\"type\":\"${type.value}\"}"

            enum class ResetType(val value: String) {
                Hard("Hard")
            }
        }
    }
}
