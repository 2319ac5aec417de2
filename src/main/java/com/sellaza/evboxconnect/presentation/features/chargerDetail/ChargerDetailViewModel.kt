/*
 * Backs the charger detail screen. It reads a connected charger's settings, cards and status
 * through EVBDevice callbacks into LiveData, lets the UI stage edits, and writes back only the
 * values that differ. loadDeviceDetails runs after each successful connection and chains backend
 * usage, Wi-Fi status and connection info into one connectionState, while refreshAll starts the
 * installer-setting reads. beginSave counts the writes it starts in pendingChangeCount: each write
 * that succeeds decrements it, a failed one sets it to -1, and checkSaveOptionsResolution turns
 * the count into a message or dialog. Most device errors follow one policy: SendFailedState is
 * retryable, TimeoutState is a device failure, and anything else goes to retryAuthorization with
 * the same call as the retry.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.app.client.SendFailedState
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconfiguration.app.client.TimeoutState
import com.sellaza.evboxconfiguration.app.client.UnknownKeyState
import com.sellaza.evboxconfiguration.app.client.ConnectionLostState
import com.sellaza.evboxconfiguration.domain.models.EVBBootInfo
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDAC
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDACConfig
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBConnectionInfo
import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn
import com.sellaza.evboxconfiguration.domain.models.apn.toEVBApn
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.connection.mapping.ConnectionType
import com.sellaza.evboxconnect.connection.mapping.SatelliteMapper
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.interactor.card.AddCard
import com.sellaza.evboxconnect.interactor.card.GetCard
import com.sellaza.evboxconnect.interactor.card.GetCardAlias
import com.sellaza.evboxconnect.interactor.card.GetCardsWithAlias
import com.sellaza.evboxconnect.interactor.card.RemoveCards
import com.sellaza.evboxconnect.interactor.card.UpdateCardAlias
import com.sellaza.evboxconnect.domain.connection.ConnectionInfo
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.domain.devices.update.UpdateDeviceUseCase
import com.sellaza.evboxconnect.liveData.retryAuthorization
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.currentsetting.ChargingCurrentValue
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteItem
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.DialogModel
import com.sellaza.evboxconnect.ui.components.ValuePair
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sellaza.evboxconnect.text2.SingleEventLiveData
import java.lang.reflect.Field
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Holds one charger session. The device is always taken from currentDevice.authorizedDevice, so
 * each device call is skipped while that is null. showAlert is the dialog channel the caller
 * passes in and observes.
 */
class ChargerDetailViewModel(
    private val evbClient: EVBClient,
    val currentDevice: CurrentDevice,
    private val updateDevice: UpdateDeviceUseCase,
    private val getCardAliasOrId: GetCardAlias,
    private val changeCardAlias: UpdateCardAlias,
    private val getCardsWithAlias: GetCardsWithAlias,
    private val getCard: GetCard,
    private val addCard: AddCard,
    private val removeCardFromDevice: RemoveCards,
    val showAlert: MutableLiveData<ConsumableValue<DialogModel>>
) : BaseViewModel() {
    /**
     * First entry of the device's meter address list. saveUsesConnector builds its update from it,
     * and beginSave writes the connector flag only while it is set.
     */
    private var connectorKWhMeterAddress: EVBConnectorKWhMeterAddress? = null
    /**
     * The backend-usage choice stored by setRequestedUsesBackend. onUsesBackendSaved copies it
     * into usesBackend once the device has accepted it.
     */
    private var requestedUsesBackend: Boolean? = null
    /**
     * Server entry staged by updateServerKey or setServerKey. applyServerSelection moves it into
     * serverConfigLive, and beginSave compares that value with initialServerKey.
     */
    private var selectedServer: ValuePair? = null
    /**
     * APN staged by setApn or selectApn. applyApnSelection moves it into apnLive, which is the
     * value beginSave saves.
     */
    private var selectedApn: EVBApn? = null
    /**
     * An APN that matches no listed entry, either typed by the user or read from the device. It is
     * mirrored in currentApnLive and takes precedence in getSelectedApn.
     */
    private var pendingApn: EVBApn? = null
    /**
     * A server key that matches no listed entry. It is mirrored in serverKeyLive and takes
     * precedence in getSelectedServerKey.
     */
    private var selectedServerKey: String? = null
    /**
     * Server key as read from the device. beginSave writes the server only when the applied key
     * differs from it.
     */
    private var initialServerKey: String? = null
    /**
     * APN as read from the device. beginSave compares only its url and user with apnLive.
     */
    private var initialApn: EVBApn? = null
    /**
     * Connector config as last read or written. ccidacLive holds a separate copy that the UI
     * edits, so beginSave can compare the two.
     */
    private var ccidacConfig: EVBCCIDACConfig? = null
    /**
     * Device values that beginSave compares with the committed range. Each one is updated only
     * after the device accepts the matching write.
     */
    private var maxCurrent: Int? = null
    private var minCurrent: Int? = null
    /**
     * Number of writes from beginSave that are still outstanding. Zero with nothing left means
     * success, and -1 or below means some write failed.
     */
    private var pendingChangeCount: Int = 0
    /**
     * Both replies are combined by updateConnectionState. Either may be null, and then its fields
     * fall back to null or false.
     */
    private var connectionInfo: EVBConnectionInfo? = null
    private var networkStatus: EVBNetworkStatus? = null
    /**
     * Set by beginSave when the server or APN is written. A successful save then shows the server
     * change dialog instead of the plain success message.
     */
    private var serverOrApnChanged: Boolean = false

    val connectionState = MutableLiveData<ConnectionInfo>()
    val device = MutableLiveData<EVBDevice>()
    val closeScreenEvent = SingleEventLiveData<Boolean>()
    val cardsCount = MutableLiveData<Int>()
    val cardsData = MutableLiveData<MutableList<CardEntity>>()
    val deviceUpdated = MutableLiveData<Boolean>()
    val nameLive = MutableLiveData<String>()
    val aliasLive = MutableLiveData<String>()
    val aliasFallbackLive = MutableLiveData<String>()
    val cardAlias = MutableLiveData<String>()
    val cardAdded = MutableLiveData<Boolean>()
    val renamingCardSuccessful = MutableLiveData<Boolean>()
    val cardFound = MutableLiveData<Boolean>()
    val cardIdLive = MutableLiveData<String>()
    val autoStartCardAlias = MutableLiveData<String>()
    val autoStartCardIdLive = MutableLiveData<String>()
    val selectedCardId = MutableLiveData<String>()
    val backNavigationLive = MutableLiveData<Boolean>()
    val autoStartLive = MutableLiveData<Boolean>()
    val usesBackend = MutableLiveData<Boolean>()
    val bootInfo = MutableLiveData<EVBBootInfo>()
    val saveMessage = MutableLiveData<Int>()
    val serverConfigLive = MutableLiveData<ValuePair>()
    val serverConfigListLive = MutableLiveData<ArrayList<ValuePair>>()
    val serverKeyLive = MutableLiveData<String>()
    val apnLive = MutableLiveData<EVBApn>()
    val apnListLive = MutableLiveData<ArrayList<EVBApn>>()
    val ccidacLive = MutableLiveData<EVBCCIDACConfig>()
    val currentApnLive = MutableLiveData<EVBApn>()
    /**
     * currentRangeLive holds the committed (min, max) pair that beginSave saves. currentRange
     * holds the pair being edited; restoreCurrentRange copies into it and validateCurrentRange
     * commits from it.
     */
    val currentRangeLive = MutableLiveData<Pair<Int, Int>>()
    val currentRange = MutableLiveData<Pair<Int, Int>>()
    val usesConnectorSelection = MutableLiveData<Boolean>()
    val satellitesLive = MutableLiveData<List<SatelliteItem>>()
    /**
     * Serial numbers of the RF satellites read by loadPairedSatellites.
     * loadConnectorKWhMeterAddress skips meter addresses whose serial is in this set, so the same
     * device is not listed twice. The set is only ever added to.
     */
    val pairedSerialNumbers = HashSet<String>()
    val resetDoneEvent = MutableLiveData<Boolean>()
    val satellitesSupportedLive = MutableLiveData<Boolean>()

    /**
     * Registers for link events on the shared client, so reconnects started by retryConnection
     * report back here.
     */
    init {
        evbClient.addConfigurationCallback(object : ConfigurationCallback() {
            override fun onSuccess() {
                // failureShown is reset so that the next failure takes the first-failure path in
                // onFailure.
                setNavigating(false)
                failureLiveData.postValue(null)
                failureShown = false
                // A new link is a new session: the charger is read again, unlocked on the way.
                GlobalScope.launch(Dispatchers.Main) { loadDeviceDetails() }
            }

            override fun onCancel() {
                setNavigating(false)
            }

            // If a failure was already shown, a repeated failure offers a dialog that can retry
            // the connection or close the screen. Before that, only a lost connection during
            // navigation shows a dialog, and that dialog has no retry action. Any other first
            // failure shows nothing here.
            override fun onFailure(throwable: Throwable) {
                if (failureShown) {
                    setNavigating(false)
                    if (!isNavigating()) {
                        val dialog = DialogFactory.connectionErrorDialog { retryConnection() }
                        dialog.setTertiaryAction { closeScreenEvent.postValue(true) }
                        showAlert.postValue(ConsumableValue(dialog))
                    }
                    setLoading(false)
                } else if (throwable is ConnectionLostState && isNavigating()) {
                    setNavigating(false)
                    val dialog = DialogFactory.connectionErrorDialog(null)
                    dialog.setTertiaryAction { closeScreenEvent.postValue(true) }
                    showAlert.postValue(ConsumableValue(dialog))
                    setLoading(false)
                }
            }
        })
    }

    /**
     * Placeholder APN titled with the unknown-setting string. loadApnConfig posts it when the
     * device returns no APN.
     */
    private var savedApn: EVBApn = EVBApn(Sydalio.getString(R.string.installer_settings_unknown_title, ""))
    /**
     * Both lists are rebuilt from string resources by refreshAll. showApnList and
     * showServerConfigList hand these same instances to the UI.
     */
    private val cachedApnList = ArrayList<EVBApn>()
    private val cachedServerList = ArrayList<ValuePair>()
    /**
     * Sentinel with a null key, returned by findServerConfig when nothing matches.
     * loadServerConfig detects an unknown key by comparing the result with it.
     */
    private var unknownServerConfig = ValuePair(null, Sydalio.getString(R.string.installer_settings_unknown_title, ""))

    val currentApnConfig: EVBApn?
        get() = apnLive.value

    /**
     * Key of the applied server as text. It is null when no server is applied or the applied
     * entry's key is null.
     */
    val currentServerKey: String?
        get() = serverConfigLive.value?.first?.toString()

    /**
     * True only when an APN is staged and differs from the applied one. For example, staged A with
     * A applied gives false.
     */
    val apnChanged: Boolean
        get() = selectedApn != null && currentApnConfig != selectedApn

    /**
     * True only when a staged server with a non-null key differs from the applied key. The unknown
     * sentinel has a null key, so it never counts as a change.
     */
    val serverChanged: Boolean
        get() {
            val serverConfigValue = selectedServer
            return serverConfigValue != null && serverConfigValue.first != null && currentServerKey != serverConfigValue.first
        }

    /**
     * False while the cards are not loaded yet (null), so only a loaded, empty list reads as
     * empty.
     */
    val isEmpty: Boolean
        get() {
            val cards = cardsData.value
            return cards != null && cards.isEmpty()
        }

    /**
     * Builds the APN choices from string resources named apn_0, apn_1 and so on, found by
     * reflection and parsed with toEVBApn. The walk stops at the first missing index: with apn_0,
     * apn_1 and apn_3 defined, only two entries are read.
     */
    private fun loadApnList() {
        cachedApnList.clear()
        var index = 0
        var apnField: Field? = null
        var apnKey = ""
        var hasNext = false
        // Looks up the APN string resource at the current index
        val readNext: () -> Unit = {
            apnField = R.string::class.java.fields.firstOrNull { it.name == "apn_$index" }
            val field = apnField
            hasNext = field != null
            if (field != null) {
                // The field holds a static resource id, so it is read with getInt(null) and no
                // instance.
                apnKey = Sydalio.getString(field.getInt(null), "")
            }
        }
        readNext()
        while (hasNext) {
            cachedApnList.add(apnKey.toEVBApn())
            index++
            readNext()
        }
    }

    /**
     * Builds the server choices from the paired resources server_key_N and server_title_N. It
     * stops at the first index where either one is missing, and each entry is a ValuePair of key
     * and title.
     */
    private fun loadServerConfigList() {
        cachedServerList.clear()
        var index = 0
        var keyField: Field? = null
        var titleField: Field? = null
        var serverKey = ""
        var serverTitle = ""
        var hasNext = false
        // Looks up the server key and title string resources at the current index
        val readNext: () -> Unit = {
            keyField = R.string::class.java.fields.firstOrNull { it.name == "server_key_$index" }
            titleField = R.string::class.java.fields.firstOrNull { it.name == "server_title_$index" }
            val key = keyField
            val title = titleField
            hasNext = key != null && title != null
            if (key != null && title != null) {
                serverKey = Sydalio.getString(key.getInt(null), "")
                serverTitle = Sydalio.getString(title.getInt(null), "")
            }
        }
        readNext()
        while (hasNext) {
            cachedServerList.add(ValuePair(serverKey, serverTitle))
            index++
            readNext()
        }
    }

    /**
     * Last step of the chain loadBackendUsage, loadWifiStatus, loadConnectionInfo. By the time it
     * runs, networkStatus has been set, so updateConnectionState can merge both replies.
     */
    private fun loadConnectionInfo() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.triggerConnectionInfo(object : EVBDevice.EVBCallback<EVBConnectionInfo> {

                override fun onResponse(response: EVBConnectionInfo?) {
                    connectionInfo = response
                    setLoading(false)
                    updateConnectionState()
                }

                // Shared error policy: SendFailedState is retryable, TimeoutState is a
                // device failure, and anything else goes through re-authorization. That retries
                // this call, and if it cannot, the fallback block runs.
                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadConnectionInfo() }) {
                                handleFailure(BaseViewModel.UnauthorizedFailure)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * First step of the status chain. The reply, even a null one, is posted to usesBackend, and
     * the Wi-Fi status is read next. The error policy matches loadConnectionInfo, except that the
     * fallback reports BTConnectViewModel.ConnectionFailed.
     */
    private fun loadBackendUsage() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getUsesBackend(object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    usesBackend.postValue(response)
                    loadWifiStatus()
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadBackendUsage() }) {
                                handleFailure(BTConnectViewModel.ConnectionFailed)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Reached only through the confirmReset dialog. The request starts on a background dispatcher,
     * and both callbacks move to the main thread before they touch state.
     */
    private fun resetDevice() {
        setLoading(true)
        setNavigating(true)
        GlobalScope.launch(Dispatchers.Default) {
            currentDevice.authorizedDevice?.device
                ?.resetDevice(object : EVBDevice.EVBCallback<String> {
                    override fun onResponse(response: String?) {
                        GlobalScope.launch(Dispatchers.Main) {
                            // resetDoneEvent fires only while the device still reports a MAC
                            // address.
                            if (currentDevice.authorizedDevice?.device?.macAddress != null) {
                                setNavigating(false)
                                resetDoneEvent.postValue(true)
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        GlobalScope.launch(Dispatchers.Main) {
                            when (throwable) {
                                is SendFailedState -> {
                                    handleFailure(BaseViewModel.RetryableFailure)
                                }
                                is TimeoutState -> {
                                    handleFailure(BaseViewModel.DeviceFailure)
                                }
                                else -> {
                                    currentDevice.authorizedDevice?.retryAuthorization(throwable, { resetDevice() }) {
                                        handleFailure(BaseViewModel.UnauthorizedFailure)
                                        setNavigating(false)
                                        setLoading(false)
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Called once for each write that succeeds. With three writes the count goes 3, 2, 1, 0, and
     * only the last call produces a save result.
     */
    private fun decrementPendingChanges() {
        pendingChangeCount--
        checkSaveOptionsResolution()
    }

    /**
     * Marks the save as failed without reporting it; the report comes from the next decrement.
     * Later successes decrement from -1, so with two writes where the first fails and the second
     * succeeds, the count ends at -2 and failure is reported.
     */
    private fun resetPendingChanges() {
        pendingChangeCount = -1
    }

    /**
     * Sends apnLive. beginSave calls this only while apnLive holds a value. If re-authorization
     * fails, the device's APN is read again and the save is marked failed.
     */
    private fun saveApnConfig() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.setAPNConfig(apnLive.value!!, object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    decrementPendingChanges()
                    setLoading(false)
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { saveApnConfig() }) {
                                handleFailure(BaseViewModel.UnauthorizedFailure)
                                setNavigating(false)
                                // Reading the APN again puts the device's value back on screen
                                // after the failed write.
                                loadApnConfig()
                                resetPendingChanges()
                            }
                        }
                    }
                }
            })
    }

    /**
     * The server write counts as one pending change but takes two steps. On success it writes
     * backend usage, set from whether the key contains a fixed substring (ignoring case), and that
     * second write does the decrement.
     */
    private fun saveServerConfig() {
        setLoading(true)
        // beginSave calls this only with a non-null key, and toString turns that key into the
        // string that is sent.
        val serverKey = serverConfigLive.value?.first.toString()
        currentDevice.authorizedDevice?.device
            ?.setServerConfig(serverKey, object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    updateBackendUsage(serverKey.contains("everon", ignoreCase = true))
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { saveServerConfig() }) {
                                handleFailure(BaseViewModel.UnauthorizedFailure)
                                setNavigating(false)
                                loadServerConfig()
                                resetPendingChanges()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Runs on the main thread. A negative count reports failure. Zero reports success, or shows
     * the server change dialog when the server or APN was written. A positive count means writes
     * are still outstanding, so nothing is shown.
     */
    private fun checkSaveOptionsResolution() {
        GlobalScope.launch(Dispatchers.Main) {
            setNavigating(false)
            if (pendingChangeCount < 0) {
                saveMessage.postValue(R.string.installer_mode_save_failed)
            } else if (pendingChangeCount == 0) {
                if (serverOrApnChanged) {
                    showAlert.postValue(ConsumableValue(DialogFactory.serverUrlChangeDialog()))
                } else {
                    saveMessage.postValue(R.string.installer_mode_save_success)
                }
                saveMessage.value = null
            }
        }
    }

    /**
     * Drops the custom APN when the staged APN is a different one, so applying a listed entry
     * clears the custom display.
     */
    private fun clearSelectedApnIfChanged() {
        if (selectedApn != pendingApn) {
            pendingApn = null
            currentApnLive.postValue(null)
        }
    }

    /**
     * Compares the staged key, as text, with the custom key. When the user picked a listed server,
     * the custom key and its display are cleared.
     */
    private fun clearSelectedServerIfChanged() {
        if (selectedServer?.first.toString() != selectedServerKey) {
            selectedServerKey = null
            serverKeyLive.postValue(null)
        }
    }

    /**
     * The fallback shows the alias when one is set and the device name otherwise.
     */
    private fun updateDeviceNameAndAlias() {
        nameLive.postValue(currentDevice.authorizedDevice?.device?.name)
        aliasLive.postValue(currentDevice.authorizedDevice?.device?.alias)
        aliasFallbackLive.postValue(
            currentDevice.authorizedDevice?.device?.alias ?: currentDevice.authorizedDevice?.device?.name
        )
    }

    /**
     * The stored config and the posted one hold separate evbccidac objects. setStatus on
     * ccidacLive therefore leaves ccidacConfig as it was read, and beginSave can detect the
     * change. A null reply throws inside the callback.
     */
    private fun loadCcidacConfig() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getConnectorCCIDACConfig(object : EVBDevice.EVBCallback<EVBCCIDACConfig> {

                override fun onResponse(response: EVBCCIDACConfig?) {
                    response?.let { config ->
                        ccidacConfig = config
                        setNavigating(false)
                        ccidacLive.postValue(
                            ccidacConfig?.copy(
                                evbccidac = config
                                    .evbccidac
                                    .copy()
                            )
                        )
                    } ?: throw RuntimeException("Wrong format for CCIDACC!")
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadCcidacConfig() }) {
                                handleFailure(BTConnectViewModel.ConnectionFailed)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Decides by connection type first: CELL uses the cellular online flag and WIFI uses the Wi-Fi
     * flag. For any other type, or before any connection state exists, a non-empty SSID counts as
     * connected. For example, a null networkStatus gives false.
     */
    private fun isNetworkConnected(): Boolean {
        val info = connectionState.value
        if (info != null) {
            return when (info.connectionType) {
                ConnectionInfo.ConnectionType.CELL -> info.isCellOnline
                ConnectionInfo.ConnectionType.WIFI -> info.isWifiOnline
                else -> !networkStatus?.ssid.isNullOrEmpty()
            }
        }
        return !networkStatus?.ssid.isNullOrEmpty()
    }

    /**
     * Starts every installer-setting read, and each completes on its own through its callback;
     * loadPairedSatellites also chains the meter address read. The APN and server lists are
     * rebuilt from resources synchronously.
     */
    private fun refreshAll() {
        setNavigating(true)
        loadMaxCurrent()
        loadPairedSatellites()
        loadCcidacConfig()
        loadServerConfig()
        loadApnConfig()
        loadApnList()
        loadServerConfigList()
    }

    /**
     * Merges the two replies into one ConnectionInfo. Missing availability and SIM flags become
     * false, and missing timestamps and signal values stay null.
     */
    private fun updateConnectionState() {
        connectionState.postValue(
            ConnectionInfo(
                connectionInfo?.currentConnection,
                networkStatus?.ssid,
                networkStatus?.rssi,
                connectionInfo?.wifiConnection?.available ?: false,
                connectionInfo?.wifiConnection?.lastOnline,
                connectionInfo?.cellConnection?.available ?: false,
                connectionInfo?.cellConnection?.simCard ?: false,
                connectionInfo?.cellConnection?.lastOnline,
                connectionInfo?.cellConnection?.rssi
            )
        )
    }

    /**
     * Re-posts the same list so observers refresh, and posts its size, which is 0 when no list is
     * loaded.
     */
    private fun updateCardCount() {
        val cards = cardsData.value
        cardsData.postValue(cards)
        cardsCount.postValue(cards?.size ?: 0)
    }

    /**
     * Reads the RF satellites and then the meter addresses. UnknownKeyState means the charger has
     * no satellite support: the support flag is posted false and the meter addresses are still
     * read. A null reply gives an empty list.
     */
    fun loadPairedSatellites() {
        setLoading(true)
        setNavigating(true)
        viewModelScope.launch(Dispatchers.IO) {
            currentDevice.authorizedDevice?.device
                ?.getPairedSatellites(object : EVBDevice.EVBCallback<List<EVBSatellite>> {
                    override fun onResponse(response: List<EVBSatellite>?) {
                        viewModelScope.launch(Dispatchers.Default) {
                            satellitesSupportedLive.postValue(true)
                            val result = response?.map { satellite ->
                                pairedSerialNumbers.add(satellite.serialnumber ?: "")
                                SatelliteMapper.toViewModel(satellite, ConnectionType.RF)
                            } ?: ArrayList()
                            withContext(Dispatchers.Main) {
                                satellitesLive.postValue(result)
                                loadConnectorKWhMeterAddress()
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        viewModelScope.launch(Dispatchers.Main) {
                            when (throwable) {
                                is UnknownKeyState -> {
                                    satellitesSupportedLive.postValue(false)
                                    loadConnectorKWhMeterAddress()
                                }
                                is SendFailedState -> {
                                    handleFailure(BaseViewModel.RetryableFailure)
                                }
                                is TimeoutState -> {
                                    handleFailure(BaseViewModel.DeviceFailure)
                                }
                                else -> {
                                    currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadPairedSatellites() }) {
                                        handleFailure(BaseViewModel.UnauthorizedFailure)
                                        setNavigating(false)
                                        setLoading(false)
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    fun showServerConfigList() {
        serverConfigListLive.postValue(cachedServerList)
    }

    /**
     * Discards unsaved edits by copying the committed range back into the edited one.
     */
    fun restoreCurrentRange() {
        currentRange.value = currentRangeLive.value
    }

    /**
     * Entry point after each connection. It starts the status chain, the auto-start card read, the
     * card whitelist (only when the device has a MAC address) and boot info. deviceUpdated is
     * reset so that a later alias save can signal again.
     */
    fun loadDeviceDetails() {
        deviceUpdated.value = false
        setNavigating(true)
        device.postValue(currentDevice.authorizedDevice?.device)
        updateDeviceNameAndAlias()
        loadBackendUsage()
        loadAutoStart()
        currentDevice.authorizedDevice?.device?.macAddress?.let {
            loadCardWhiteList(it)
        }
        loadBootInfo()
    }

    /**
     * The reset runs only from the dialog's secondary action.
     */
    fun confirmReset() {
        val dialog = DialogFactory.resetConfirmationDialog()
        dialog.setSecondaryAction { resetDevice() }
        showAlert.postValue(ConsumableValue(dialog))
    }

    /**
     * The outcome arrives through the configuration callback registered in init, not as a return
     * value.
     */
    fun retryConnection() {
        connectDevice(currentDevice, evbClient)
    }

    /**
     * Middle step of the status chain. Its reply is kept in networkStatus before
     * loadConnectionInfo runs, and its fallback reports BTConnectViewModel.ConnectionFailed.
     */
    fun loadWifiStatus() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getWifiStatus(object : EVBDevice.EVBCallback<EVBNetworkStatus> {
                override fun onResponse(response: EVBNetworkStatus?) {
                    networkStatus = response
                    loadConnectionInfo()
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadWifiStatus() }) {
                                handleFailure(BTConnectViewModel.ConnectionFailed)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Clears the applied values before refreshAll, because loadServerConfig fills serverConfigLive
     * only when it is null; without this, a reload would keep the old server. The staged
     * selections are cleared afterwards.
     */
    fun resetLiveData() {
        apnLive.value = null
        serverConfigLive.value = null
        currentRangeLive.value = null
        currentRange.value = null
        connectorKWhMeterAddress = null
        usesConnectorSelection.value = null
        requestedUsesBackend = null
        refreshAll()
        selectedApn = null
        selectedServer = null
        pendingApn = null
        selectedServerKey = null
        serverKeyLive.value = null
        currentApnLive.value = null
    }

    /**
     * A reply equal to a listed APN selects that list entry. An unlisted reply becomes the custom
     * APN and is shown in currentApnLive. A null reply shows the unknown placeholder.
     */
    fun loadApnConfig() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getAPNConfig(object : EVBDevice.EVBCallback<EVBApn> {
                override fun onResponse(response: EVBApn?) {
                    initialApn = response
                    setNavigating(false)
                    setLoading(false)
                    if (response != null) {
                        val existing = cachedApnList.firstOrNull { apn -> response == apn }
                        val apn = if (existing != null) {
                            existing
                        } else {
                            currentApnLive.postValue(response)
                            pendingApn = response
                            response
                        }
                        apnLive.postValue(apn)
                        return
                    }
                    apnLive.postValue(savedApn)
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadApnConfig() }) {
                                handleFailure(BaseViewModel.UnauthorizedFailure)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The reply is a card id. It is stored in selectedCardId and turned into a display alias by
     * selectCard on the main thread. A null reply changes nothing.
     */
    fun loadAutoStart() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getAutoStart(object : EVBDevice.EVBCallback<String> {
                override fun onResponse(value: String?) {
                    setLoading(false)
                    setNavigating(false)
                    if (value != null) {
                        GlobalScope.launch(Dispatchers.Main) {
                            selectedCardId.value = value
                            selectCard(value)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    viewModelScope.launch(Dispatchers.Main) {
                        // A failed send becomes a retryable failure and a time-out a device failure.
                        when (throwable) {
                            is SendFailedState -> handleFailure(RetryableFailure)
                            is TimeoutState -> handleFailure(DeviceFailure)
                            else -> {
                                RetrieveErrorHandler().let { handler ->
                                    currentDevice.authorizedDevice?.retryAuthorization(throwable, handler::onRetry, handler::onRetrieveError)
                                }
                            }
                        }
                    }
                }
            })
    }

    /* Charger detail configuration logic */
    private inner class RetrieveErrorHandler() {
        /**
         * A retry after re-authorization repeats the whole auto-start read.
         */
        fun onRetry() {
            loadAutoStart()
        }

        /**
         * The throwable is not inspected. The auto-start display values and the staged APN are
         * cleared.
         */
        fun onRetrieveError(throwable: Throwable) {
            viewModelScope.launch(Dispatchers.Main) {
                handleFailure(UnauthorizedFailure)
                setLoading(false)
                selectedApn = null
                autoStartCardAlias.value = null
                autoStartCardIdLive.value = null
                setNavigating(false)
            }
        }
    }

    /**
     * Reads the minimum first and the maximum in its callback, so the posted pair is (min, max);
     * for example, min 6 and max 32 give (6, 32). If the minimum read fails, the maximum is never
     * requested.
     */
    fun loadMaxCurrent() {
        setLoading(true)
        loadMinCurrent {
            currentDevice.authorizedDevice?.device
                ?.getMaxCurrent(object : EVBDevice.EVBCallback<Int> {
                    override fun onResponse(response: Int?) {
                        setNavigating(false)
                        setLoading(false)
                        if (response != null) {
                            maxCurrent = response
                            currentRangeLive.postValue(minCurrent!! to maxCurrent!!)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        when (throwable) {
                            is SendFailedState -> {
                                handleFailure(BaseViewModel.RetryableFailure)
                            }
                            is TimeoutState -> {
                                handleFailure(BaseViewModel.DeviceFailure)
                            }
                            else -> {
                                currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadMaxCurrent() }) {
                                    handleFailure(BaseViewModel.UnauthorizedFailure)
                                    setNavigating(false)
                                    currentRangeLive.postValue(null)
                                    setLoading(false)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Fills serverConfigLive only when it is empty, so a server the user already applied survives
     * a reload. A listed key posts its entry. An unknown key such as "abc" becomes the custom key
     * and is shown as ValuePair("abc", "abc").
     */
    fun loadServerConfig() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getServerConfig(object : EVBDevice.EVBCallback<String> {
                override fun onResponse(response: String?) {
                    initialServerKey = response
                    setNavigating(false)
                    setLoading(false)
                    if (serverConfigLive.value == null && response != null) {
                        val result = findServerConfig(response)
                        // An unknown key is detected by equality with the sentinel that
                        // findServerConfig returns.
                        if (result == unknownServerConfig) {
                            selectedServerKey = response
                            serverKeyLive.postValue(response)
                            serverConfigLive.postValue(ValuePair(response, response))
                        } else {
                            serverConfigLive.postValue(result)
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadServerConfig() }) {
                                handleFailure(BaseViewModel.UnauthorizedFailure)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Compares each committed value with what the device reported and starts one write per
     * difference, counting each in pendingChangeCount. For example, a changed range and a changed
     * APN give 2, and the result appears after both succeed. The range counts once even though it
     * writes the maximum and then the minimum.
     */
    fun beginSave() {
        setNavigating(true)
        serverOrApnChanged = false
        pendingChangeCount = 0
        currentRangeLive.value?.let { range ->
            val newMin = range.first
            val newMax = range.second
            if (!(minCurrent == newMin && maxCurrent == newMax)) {
                pendingChangeCount++
                setMaxCurrentValue(newMax) { setMinCurrentValue(newMin) }
            }
        }
        // Any non-null applied key that differs from the device's key triggers the write.
        if (initialServerKey != serverConfigLive.value?.first && serverConfigLive.value?.first != null) {
            serverOrApnChanged = true
            pendingChangeCount++
            saveServerConfig()
        }
        // Only url and user are compared, so an APN that differs only in other fields is not
        // written.
        apnLive.value?.let { apn ->
            if (initialApn?.url != apn.url || initialApn?.user != apn.user) {
                serverOrApnChanged = true
                pendingChangeCount++
                saveApnConfig()
            }
        }
        usesConnectorSelection.value?.let { newData ->
            val address = connectorKWhMeterAddress
            if (address != null && address.usesConnector != newData) {
                pendingChangeCount++
                saveUsesConnector(newData)
            }
        }
        // requestedUsesBackend stays null until setRequestedUsesBackend is called, so backend usage
        // is written only after an explicit choice and once the device's current value is known.
        requestedUsesBackend?.let { selected ->
            val current = usesBackend.value
            if (current != null && selected != current) {
                pendingChangeCount++
                saveUsesBackend(selected)
            }
        }
        // Only the status is compared, between the edited copy and the stored config.
        ccidacLive.value?.let { config ->
            val initialConfig = ccidacConfig
            if (initialConfig != null && config.evbccidac.status != initialConfig.evbccidac.status) {
                pendingChangeCount++
                setConnectorCcidac(config.evbccidac)
            }
        }
        // With nothing to write, success is reported at once without going through
        // checkSaveOptionsResolution.
        if (pendingChangeCount == 0) {
            setNavigating(false)
            saveMessage.postValue(R.string.installer_mode_save_success)
        }
    }

    /**
     * Does nothing until an APN is staged.
     */
    fun applyApnSelection() {
        val apn = selectedApn
        if (apn != null) {
            clearSelectedApnIfChanged()
            apnLive.value = apn
        }
    }

    /**
     * Applies the staged server even when it is null.
     */
    fun applyServerSelection() {
        clearSelectedServerIfChanged()
        serverConfigLive.value = selectedServer
    }

    /**
     * Requires an edited range and throws without one. (16, 6) shows the range alert and returns
     * false. (6, 16) is committed to currentRangeLive and returns true. Equal bounds are allowed.
     */
    fun validateCurrentRange(): Boolean {
        val rangeData = currentRange.value
            ?: throw RuntimeException("No value for current at this point")
        val isValid = if (rangeData.first > rangeData.second) {
            showAlert.postValue(ConsumableValue(DialogFactory.currentInstallerAlertDialog()))
            false
        } else {
            true
        }
        if (isValid) {
            currentRangeLive.value = currentRange.value
        }
        return isValid
    }

    /**
     * Meter addresses become RS items appended after the RF satellites, and the first address also
     * sets the connector-selection flag. A null list throws inside the callback.
     */
    fun loadConnectorKWhMeterAddress() {
        setLoading(true)
        setNavigating(true)
        viewModelScope.launch(Dispatchers.Default) {
            currentDevice.authorizedDevice?.device
                ?.getConnectorKWhMeterAddress(object : EVBDevice.EVBCallback<List<EVBConnectorKWhMeterAddress>> {
                    override fun onResponse(list: List<EVBConnectorKWhMeterAddress>?) {
                        viewModelScope.launch(Dispatchers.Default) {
                            if (list != null) {
                                /** Maps the addresses whose serial number is not paired yet, then updates the view model on the main thread. */
                                val added = ArrayList<SatelliteItem>()
                                list.forEach { kwh ->
                                    if (pairedSerialNumbers.contains(kwh.serialnumber)) return@forEach
                                    added.add(SatelliteMapper.toViewModel(kwh, ConnectionType.RS))
                                }
                                viewModelScope.launch(Dispatchers.Main) {
                                    setLoading(false)
                                    setNavigating(false)
                                    // Assumes a non-empty list; only its first entry sets the meter
                                    // address and the selection.
                                    connectorKWhMeterAddress = list[0]
                                    usesConnectorSelection.value = list[0].usesConnector
                                    if (added.isNotEmpty()) {
                                        // Appends to whatever satellites are already shown, or to
                                        // an empty list if none are.
                                        val current = satellitesLive.value ?: ArrayList()
                                        satellitesLive.value = current + added
                                    }
                                }
                            } else {
                                throw RuntimeException("KWhMeterAddress $list was invalid!")
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        viewModelScope.launch(Dispatchers.Main) {
                            setNavigating(false)
                            setLoading(false)
                            // A failed send and a time-out map to fixed failures. Any other error goes to
                            // authorization retry, which is skipped when there is no current device.
                            when (throwable) {
                                is SendFailedState -> handleFailure(BaseViewModel.RetryableFailure)
                                is TimeoutState -> handleFailure(BaseViewModel.DeviceFailure)
                                else -> currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadConnectorKWhMeterAddress() }) {
                                    // The throwable is ignored; this reports UnauthorizedFailure.
                                    handleFailure(BaseViewModel.UnauthorizedFailure)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Precedence is the custom APN, then the staged APN, then the applied one.
     */
    fun getSelectedApn(): EVBApn? = pendingApn ?: (selectedApn ?: currentApnConfig)

    /**
     * Servers follow the same precedence: custom key, then staged key, then applied key. The
     * result is an empty string when none is set.
     */
    fun getSelectedServerKey(): String = selectedServerKey ?: (selectedServer?.first?.toString() ?: (currentServerKey
        ?: ""))

    /**
     * Copies requestedUsesBackend into usesBackend and counts the write as done.
     */
    private fun onUsesBackendSaved(saved: Boolean) {
        usesBackend.value = requestedUsesBackend
        setNavigating(false)
        setLoading(false)
        decrementPendingChanges()
    }

    /**
     * A blank alias is saved as null, so the display falls back to the device name.
     */
    fun updateDeviceAlias(newAlias: String) {
        saveDeviceAlias(if (newAlias.isBlank()) null else newAlias)
    }

    /**
     * runBlocking makes the lookup finish before currentApnLive is posted. A listed APN posts null
     * there, which hides the custom entry.
     */
    fun selectApn(apnKey: String) {
        val apn = apnKey.toEVBApn()
        runBlocking {
            withContext(Dispatchers.Default) {
                // Matches by equality. A known APN clears the custom one and selects the listed
                // entry, and an unknown one is stored as the custom selection.
                val existing = cachedApnList.firstOrNull { it == apn }
                if (existing != null) {
                    pendingApn = null
                    setApn(existing)
                } else {
                    pendingApn = apn
                    setApn(apn)
                }
            }
        }
        currentApnLive.postValue(pendingApn)
    }

    /**
     * Matches the typed key against the list by value. A match stages that entry and clears the
     * custom key; anything else becomes a custom entry with the key in both parts.
     */
    fun updateServerKey(serverKey: String) {
        runBlocking {
            val existing = cachedServerList.firstOrNull { it.value == serverKey }
            if (existing != null) {
                selectedServerKey = null
                selectedServer = existing
            } else {
                selectedServerKey = serverKey
                selectedServer = ValuePair(serverKey, serverKey)
            }
        }
        serverKeyLive.postValue(selectedServerKey)
    }

    /**
     * An unknown key stages the null-key sentinel, which serverChanged treats as no change.
     */
    fun setServerKey(serverKey: String) {
        selectedServer = findServerConfig(serverKey)
    }

    fun showApnList() {
        apnListLive.postValue(cachedApnList)
    }

    /**
     * UnknownKeyState means the charger does not offer boot info, so null is posted instead of a
     * failure.
     */
    fun loadBootInfo() {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getBootInfo(object : EVBDevice.EVBCallback<EVBBootInfo> {
                override fun onResponse(response: EVBBootInfo?) {
                    bootInfo.postValue(response)
                    setLoading(false)
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is UnknownKeyState -> {
                            bootInfo.postValue(null)
                            setNavigating(false)
                            setLoading(false)
                        }
                        is SendFailedState -> {
                            handleFailure(BaseViewModel.RetryableFailure)
                        }
                        is TimeoutState -> {
                            handleFailure(BaseViewModel.DeviceFailure)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { loadBootInfo() }) {
                                handleFailure(BTConnectViewModel.ConnectionFailed)
                                setNavigating(false)
                                setLoading(false)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Switches to the main thread before it updates the flag and counts the write as done.
     */
    private fun onUsesConnectorSaved(enabled: Boolean) {
        setLoading(true)
        setNavigating(true)
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                usesConnectorSelection.value = enabled
                setNavigating(false)
                setLoading(false)
                decrementPendingChanges()
            }
        }
    }

    /**
     * Second step of saving a server. On success, usesBackend takes the flag that was sent. Errors
     * are not retried: the save is marked failed and the flags are cleared.
     */
    private fun updateBackendUsage(usesEveron: Boolean) {
        setLoading(true)
        setNavigating(true)
        viewModelScope.launch(Dispatchers.IO) {
            currentDevice.authorizedDevice?.device
                ?.setUsesBackend(usesEveron, object : EVBDevice.EVBCallback<Boolean> {
                    override fun onResponse(response: Boolean?) {
                        usesBackend.postValue(usesEveron)
                        setNavigating(false)
                        setLoading(false)
                        decrementPendingChanges()
                    }

                    override fun onError(throwable: Throwable) {
                        resetPendingChanges()
                        setNavigating(false)
                        setLoading(false)
                    }
                })
        }
    }

    /* APN logic */
    private inner class ApnHeaderComputation(
        var selectedServerKey: Int,
    ) {
        /**
         * These fields are lateinit and set only by invoke, so reading them before invoke throws
         * UninitializedPropertyAccessException.
         */
        lateinit var headerKey: String
        lateinit var header: String
        var changed = false

        /**
         * Builds a resource name from the key number and looks it up by name; for example, 2 gives
         * "server_settings_2_apn". changed is true only when the lookup returns non-blank text
         * other than the name itself.
         */
        operator fun invoke() {
            headerKey = String.format(
                "server_settings_%s_apn",
                selectedServerKey
            )
            header = Sydalio.getString(headerKey, "")
            changed = header.isNotBlank() && header != headerKey
        }
    }

    // Management System Translation logic
    private inner class ManagementHeaderComputation(
        var selectedServerKey: Int,
    ) {
        lateinit var headerKey: String
        lateinit var headerKeyTitle: String

        lateinit var header: String
        lateinit var headerTitle: String
        var changed = false

        /**
         * Works like the APN lookup but with two names, the management system text and its title.
         * changed needs both to resolve; for example, key 3 looks up
         * "server_settings_3_management_system" and "server_settings_3_management_system_title".
         */
        operator fun invoke() {
            headerKey = String.format(
                "server_settings_%s_management_system",
                selectedServerKey
            )
            headerKeyTitle = String.format(
                "server_settings_%s_management_system_title",
                selectedServerKey
            )
            header = Sydalio.getString(headerKey, "")
            headerTitle = Sydalio.getString(headerKeyTitle, "")
            changed = header.isNotBlank() && header != headerKey &&
                    headerTitle.isNotBlank() && headerTitle != headerKeyTitle
        }
    }

    /* Firmware logic */
    private fun updateFirmware(url: String) {
        setLoading(true)
        setNavigating(true)
        // The request starts on a background dispatcher. The callback keeps the URL, so a retry
        // after re-authorization sends the same file.
        GlobalScope.launch(Dispatchers.Default) {
            currentDevice.authorizedDevice?.device
                ?.updateFirmware(url, FirmwareUpdateCallback(url))
        }
    }

    private inner class FirmwareUpdateCallback(
        private val firmware: String,
    ) : EVBDevice.EVBCallback<Boolean> {
        /**
         * Success clears the flags and posts true to autoStartLive.
         */
        override fun onResponse(result: Boolean?) {
            GlobalScope.launch(Dispatchers.Main) {
                setNavigating(false)
                setLoading(false)
                autoStartLive.postValue(true)
            }
        }

        /**
         * Only SendFailedState is handled directly. Time-outs and all other errors go through
         * re-authorization, whose fallback reports UnauthorizedFailure.
         */
        override fun onError(throwable: Throwable) {
            GlobalScope.launch(Dispatchers.Main) {
                setNavigating(false)
                when (throwable) {
                    is SendFailedState -> {
                        handleFailure(RetryableFailure)
                    }
                    else -> {
                        currentDevice.authorizedDevice?.retryAuthorization(
                            throwable,
                            { updateFirmware(firmware) },
                            {
                                handleFailure(UnauthorizedFailure)
                                setLoading(false)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends a copy of the stored address with only the connector flag changed. The stored address
     * is replaced only after the device accepts the copy. Without a stored address, the save is
     * marked failed.
     */
    fun saveUsesConnector(enabled: Boolean) {
        setLoading(true)
        setNavigating(true)
        connectorKWhMeterAddress?.let { address ->
            val updatedAddress = EVBConnectorKWhMeterAddress(address.serialnumber, enabled, address.usesCommaFormat)
            GlobalScope.launch(Dispatchers.Default) {
                currentDevice.authorizedDevice?.device
                    ?.setConnectorKWhMeterAddress(updatedAddress, object : EVBDevice.EVBCallback<String> {
                        // The response string is unused.
                        override fun onResponse(response: String?) {
                            connectorKWhMeterAddress = updatedAddress
                            onUsesConnectorSaved(enabled)
                        }

                        override fun onError(throwable: Throwable) {
                            GlobalScope.launch(Dispatchers.Main) {
                                when (throwable) {
                                    is SendFailedState -> handleFailure(BaseViewModel.RetryableFailure)
                                    is TimeoutState -> handleFailure(BaseViewModel.DeviceFailure)
                                    else -> {
                                        // Either repeats the request or reports the failure
                                        currentDevice.authorizedDevice?.retryAuthorization(throwable, { saveUsesConnector(enabled) }, {
                                            handleFailure(BaseViewModel.UnauthorizedFailure)
                                            setLoading(false)
                                            setNavigating(false)
                                            // After a failed re-authorization, every setting is
                                            // read again so the screen matches the device.
                                            refreshAll()
                                            resetPendingChanges()
                                        })
                                    }
                                }
                            }
                        }
                    })
            }
        } ?: run {
            resetPendingChanges()
            setNavigating(false)
        }
    }

    /**
     * Clears the auto-start display values on the main thread.
     */
    fun clearTempSelectedChargingData() {
        GlobalScope.launch(Dispatchers.Main) {
            autoStartCardAlias.value = null
            autoStartCardIdLive.value = null
        }
    }

    /**
     * Counts as one write in beginSave, and on success onUsesBackendSaved records the choice. If
     * re-authorization fails, every setting is reloaded and the save is marked failed.
     */
    fun saveUsesBackend(enabled: Boolean) {
        setLoading(true)
        setNavigating(true)
        GlobalScope.launch(Dispatchers.Default) {
            currentDevice.authorizedDevice?.device
                ?.setUsesBackend(enabled, object : EVBDevice.EVBCallback<Boolean> {
                    override fun onResponse(result: Boolean?) {
                        GlobalScope.launch(Dispatchers.Main) {
                            onUsesBackendSaved(enabled)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        GlobalScope.launch(Dispatchers.Main) {
                            if (throwable is SendFailedState) {
                                handleFailure(BaseViewModel.RetryableFailure)
                            } else {
                                // Either repeats the request or reports the failure
                                currentDevice.authorizedDevice?.retryAuthorization(throwable,
                                    { saveUsesBackend(enabled) },
                                    {
                                        handleFailure(
                                            BaseViewModel.UnauthorizedFailure
                                        )
                                        setLoading(false)
                                        setNavigating(false)
                                        refreshAll()
                                        resetPendingChanges()
                                    })
                            }
                        }
                    }
                })
        }
    }

    fun setUsesConnectorSelection(enabled: Boolean) {
        usesConnectorSelection.value = enabled
    }

    /**
     * Looks the card up in the local store by MAC address and id. A found card posts its alias and
     * cardFound; a missing card posts nothing.
     */
    fun findCard(cardId: String) {
        currentDevice.authorizedDevice?.device?.macAddress?.let { macAddress ->
            getCard(GetCard.Params(macAddress, cardId)) {
                it.either({ failure -> handleFailure(failure) }, { card -> showCard(card) })
            }
        }
    }

    /**
     * Edits the status in place on the copy held by ccidacLive, without posting; beginSave reads
     * this copy. Nothing happens before the config has loaded.
     */
    fun setStatus(flag: Boolean) {
        ccidacLive.value?.evbccidac?.status = if (flag) {
            EVBCCIDAC.ACStatus.ENABLED
        } else {
            EVBCCIDAC.ACStatus.DISABLED
        }
    }

    fun setRequestedUsesBackend(flag: Boolean) {
        requestedUsesBackend = flag
    }

    /**
     * Merges the device's whitelist with the aliases stored for that MAC address. A null reply is
     * treated as an empty list.
     */
    private fun loadCardWhiteList(macAddress: String) {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.getCardWhiteList(object : EVBDevice.EVBCallback<List<EVBCard>> {
                override fun onResponse(response: List<EVBCard>?) {
                    getCardsWithAlias(GetCardsWithAlias.Params(macAddress, response ?: emptyList())) {
                        it.either({ failure -> handleFailure(failure) }, { cards -> setCards(cards) })
                    }
                }

                override fun onError(throwable: Throwable) {
                    setNavigating(false)
                    setLoading(false)
                    if (throwable is SendFailedState) {
                        handleFailure(BaseViewModel.RetryableFailure)
                    } else if (throwable is TimeoutState) {
                        handleFailure(BaseViewModel.DeviceFailure)
                    } else {
                        currentDevice.authorizedDevice?.retryAuthorization(throwable,
                            { loadCardWhiteList(macAddress) },
                            { handleFailure(BaseViewModel.UnauthorizedFailure) })
                    }
                }
            })
    }

    /**
     * Sets the alias on the shared device object first, then persists the device together with its
     * authorization. onDeviceUpdated then refreshes the display.
     */
    private fun saveDeviceAlias(alias: String?) {
        currentDevice.authorizedDevice?.device?.let { evbDevice ->
            evbDevice.alias = alias
            updateDevice(UpdateDeviceUseCase.Params(evbDevice, currentDevice.authorizedDevice?.authorization)) {
                it.either({ failure -> handleFailure(failure) }, { none -> onDeviceUpdated(none) })
            }
        }
    }

    /**
     * Success sets usesBackend to false and counts one pending write as done.
     */
    fun clearWifi() {
        setNavigating(true)
        currentDevice.authorizedDevice?.device
            ?.clearWifi(object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    GlobalScope.launch(Dispatchers.Main) {
                        usesBackend.value = false
                        setNavigating(false)
                        setLoading(false)
                        decrementPendingChanges()
                    }
                }

                override fun onError(throwable: Throwable) {
                    GlobalScope.launch(Dispatchers.Main) {
                        if (throwable is SendFailedState) {
                            handleFailure(BaseViewModel.RetryableFailure)
                        } else {
                            currentDevice.authorizedDevice?.retryAuthorization(throwable, { clearWifi() }) {
                                handleFailure(BaseViewModel.UnauthorizedFailure)
                                setNavigating(false)
                                setLoading(false)
                                resetPendingChanges()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Ends the session: the authorized device is cleared and the client is disconnected.
     */
    override fun onCleared() {
        super.onCleared()
        currentDevice.clearAuthorizedDevice()
        failureLiveData.postValue(null)
        evbClient.disconnect()
    }

    /**
     * Matches on the key part. A key absent from the list, or a null key, returns
     * unknownServerConfig.
     */
    fun findServerConfig(serverKey: String?): ValuePair = cachedServerList.firstOrNull {
        serverKey == it.first
    } ?: unknownServerConfig

    /**
     * A null id clears the alias and a blank id leaves it unchanged. The dummy id shows a fixed
     * text. Any other id shows its stored alias, or the id itself when that alias is blank. The id
     * is posted in every case.
     */
    fun selectCard(cardId: String?) {
        if (cardId == null) {
            autoStartCardAlias.value = null
        } else if (!cardId.isBlank()) {
            if (cardId == EVBCard.DUMMY_CARD_ID) {
                autoStartCardAlias.value = Sydalio.getString(R.string.charging_settings_dont_save_sessions, "")
            } else {
                currentDevice.authorizedDevice?.device?.macAddress?.let { macAddress ->
                    getCardAliasOrId(GetCardAlias.Params(macAddress, cardId)) { either ->
                        either.either({ failure -> handleFailure(failure) }, { alias ->
                            if (alias.isNullOrBlank()) {
                                autoStartCardAlias.postValue(cardId)
                            } else {
                                autoStartCardAlias.postValue(alias)
                            }
                        })
                    }
                }
            }
        }
        autoStartCardIdLive.value = cardId
    }

    private fun showCardAlias(card: CardEntity?) {
        cardAlias.postValue(card?.alias)
        renamingCardSuccessful.postValue(true)
    }

    /**
     * Renames the card in the local store; success posts the new alias and renamingCardSuccessful.
     */
    fun updateCardAliasValue(cardId: String, newAlias: String) {
        currentDevice.authorizedDevice?.device?.let { evbDevice ->
            changeCardAlias(UpdateCardAlias.Params(evbDevice.macAddress, cardId, newAlias)) {
                it.either({ failure -> handleFailure(failure) }, { card -> showCardAlias(card) })
            }
        }
    }

    private fun showCard(card: CardEntity?) {
        if (card != null) {
            cardAlias.postValue(card.alias)
            cardFound.postValue(true)
        }
    }

    /**
     * onLoaded runs only after a successful read. A failed read only clears the flags.
     */
    fun loadMinCurrent(onLoaded: () -> Unit) {
        currentDevice.authorizedDevice?.device
            ?.getMinCurrent(object : EVBDevice.EVBCallback<Int> {
                override fun onResponse(response: Int?) {
                    minCurrent = response
                    onLoaded()
                }

                override fun onError(throwable: Throwable) {
                    setNavigating(false)
                    setLoading(false)
                }
            })
    }

    /**
     * Writes the maximum before the minimum, with onSaved sending the minimum. A failed maximum
     * therefore never sends the minimum, and the save is marked failed.
     */
    private fun setMaxCurrentValue(value: Int, onSaved: () -> Unit) {
        setLoading(true)
        setNavigating(true)
        currentDevice.authorizedDevice?.device
            ?.setMaxCurrent(value, object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    maxCurrent = value
                    onSaved()
                }

                override fun onError(throwable: Throwable) {
                    resetPendingChanges()
                    setNavigating(false)
                    setLoading(false)
                }
            })
    }

    /**
     * Replaces the shown card list and posts its new count.
     */
    private fun setCards(cards: List<CardEntity>) {
        setNavigating(false)
        setLoading(false)
        cardsData.value = cards.toMutableList()
        updateCardCount()
    }

    /**
     * The card is added to the device first and stored locally only after the device accepts it.
     * addCardEntry then appends it to the shown list.
     */
    fun addCardToDevice(idTag: String) {
        setLoading(true)
        setNavigating(true)
        val evbCard = EVBCard(idTag, 900)
        currentDevice.authorizedDevice?.device
            ?.addCardToWhiteList(listOf(evbCard), object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    setNavigating(false)
                    setLoading(false)
                    currentDevice.authorizedDevice?.device?.macAddress?.let { macAddress ->
                        addCard(AddCard.Params(evbCard, macAddress)) {
                            it.either({ failure -> handleFailure(failure) }, { cardEntity -> addCardEntry(cardEntity) })
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    setNavigating(false)
                    setLoading(false)
                    when (throwable) {
                        is SendFailedState -> handleFailure(BaseViewModel.RetryableFailure)
                        is TimeoutState -> handleFailure(BaseViewModel.DeviceFailure)
                        else -> currentDevice.authorizedDevice?.retryAuthorization(throwable, { addCardToDevice(idTag) }, {
                            handleFailure(BaseViewModel.UnauthorizedFailure)
                        })
                    }
                }
            })
    }

    /**
     * Final step of the range write, so this single decrement covers both bounds.
     */
    private fun setMinCurrentValue(value: Int) {
        currentDevice.authorizedDevice?.device
            ?.setMinCurrent(value, object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    minCurrent = value
                    setNavigating(false)
                    setLoading(false)
                    decrementPendingChanges()
                }

                override fun onError(throwable: Throwable) {
                    resetPendingChanges()
                    setNavigating(false)
                    setLoading(false)
                }
            })
    }

    /**
     * On failure, the save is marked failed before the error policy runs.
     */
    private fun setConnectorCcidac(config: EVBCCIDAC) {
        setLoading(true)
        currentDevice.authorizedDevice?.device
            ?.setConnectorCCIDAC(config, object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(response: Boolean?) {
                    // The cached config takes the status that was sent. This is a no-op when there
                    // is no current config.
                    ccidacConfig?.evbccidac?.status = config.status
                    setNavigating(false)
                    setLoading(false)
                    decrementPendingChanges()
                }

                override fun onError(throwable: Throwable) {
                    resetPendingChanges()
                    setNavigating(false)
                    setLoading(false)
                    when (throwable) {
                        is SendFailedState -> handleFailure(BaseViewModel.RetryableFailure)
                        is TimeoutState -> handleFailure(BaseViewModel.DeviceFailure)
                        else -> currentDevice.authorizedDevice?.retryAuthorization(throwable, { setConnectorCcidac(config) }, {
                            handleFailure(BaseViewModel.UnauthorizedFailure)
                        })
                    }
                }
            })
    }

    fun setApn(apn: EVBApn) {
        selectedApn = apn
    }

    /**
     * Posts the same device object again so observers see the new alias.
     */
    private fun onDeviceUpdated(none: UseCase.None) {
        deviceUpdated.postValue(true)
        updateDeviceNameAndAlias()
        currentDevice.authorizedDevice?.device?.let {
            device.postValue(it)
        }
    }

    /**
     * Appends to the current list, or to a new one when none is loaded, then reassigns it so
     * observers are notified.
     */
    fun addCardEntry(cardEntity: CardEntity) {
        val cards = cardsData.value ?: mutableListOf()
        cards.add(cardEntity)
        cardsData.value = cards
        updateCardCount()
        cardAdded.value = true
    }

    /**
     * Replaces the shown list without contacting the device.
     */
    fun setRemainingCards(remainingCards: MutableList<CardEntity>) {
        cardsData.value = remainingCards
        updateCardCount()
    }

    fun removeCards(cardsToRemove: Set<String>) {
        setLoading(true)
        setNavigating(true)
        // Duplicate ids are removed before the request, and the set is copied because the
        // caller clears its own. The list shown afterwards is the one the device reports back.
        val cardIdList = HashSet(cardsToRemove).toList()
        currentDevice.authorizedDevice?.device
            ?.removeCardIdsFromWhiteList(cardIdList, CardsCallback(cardIdList.toSet()))
    }

    /* Cards logic */
    private inner class CardsCallback(
        private val cards: Set<String>,
    ) : EVBDevice.EVBCallback<List<EVBCard>> {
        /**
         * Removes the ids from the local store, then rebuilds the shown list, with aliases, from
         * the whitelist the device returned.
         */
        override fun onResponse(list: List<EVBCard>?) {
            currentDevice.authorizedDevice?.device?.macAddress?.let { macAddress ->
                removeCardFromDevice(RemoveCards.Params(cards, macAddress)) {
                    it.fold({ failure -> handleFailure(failure) }, {})
                }
                viewModelScope.launch {
                    getCardsWithAlias.invoke(
                        macAddress, list ?: emptyList()
                    ) {
                        it.fold(
                            this@ChargerDetailViewModel::handleFailure,
                            { cardEntities ->
                                setCards(cardEntities)
                            }
                        )
                        // Loading is cleared after either outcome of the rebuild.
                        setLoading(false)
                    }
                }
            }
        }

        /**
         * A retry sends the same ids through removeCards.
         */
        override fun onError(throwable: Throwable) {
            when (throwable) {
                is SendFailedState -> {
                    handleFailure(RetryableFailure)
                }
                is TimeoutState -> {
                    handleFailure(DeviceFailure)
                }
                else -> {
                    currentDevice.authorizedDevice?.retryAuthorization(
                        throwable,
                        { removeCards(cards) },
                        {
                            handleFailure(UnauthorizedFailure)
                            setLoading(false)
                            setNavigating(false)
                        }
                    )
                }
            }
        }
    }

    /**
     * Does nothing until a card id is set in autoStartCardIdLive. The value posted to
     * autoStartLive is the argument, which is null by default. Errors other than a send failure or
     * a time-out only clear the flags.
     */
    fun setAutoStart(enabled: Boolean? = null) {
        autoStartCardIdLive.value?.let { cardId ->
            setLoading(true)
            setNavigating(true)
            currentDevice.authorizedDevice?.device
                ?.setAutoStartMode(cardId, object : EVBDevice.EVBCallback<Boolean> {
                    override fun onResponse(response: Boolean?) {
                        autoStartLive.postValue(enabled)
                        backNavigationLive.postValue(true)
                        setNavigating(false)
                        setLoading(false)
                    }

                    override fun onError(throwable: Throwable) {
                        setNavigating(false)
                        setLoading(false)
                        when (throwable) {
                            is SendFailedState -> handleFailure(BaseViewModel.RetryableFailure)
                            is TimeoutState -> handleFailure(BaseViewModel.DeviceFailure)
                        }
                    }
                })
        }
    }

    /**
     * MAXIMUM replaces the upper bound and MINIMUM the lower. For example, (6, 16) with MAXIMUM
     * and 20 becomes (6, 20). An unchanged pair is not re-posted.
     */
    fun applyRangeBound(bound: ChargingCurrentValue, current: Int) {
        currentRange.value?.let {
            val updated = when (bound) {
                ChargingCurrentValue.MAXIMUM -> it.first to current
                ChargingCurrentValue.MINIMUM -> current to it.second
            }
            if (updated.first != it.first || updated.second != it.second) {
                currentRange.value = updated
            }
        }
    }

    /**
     * The dialog with the update action appears only when isNetworkConnected returns true;
     * otherwise a no-Wi-Fi dialog is shown.
     */
    fun offerFirmwareUpdate(latestVersionName: String, latestVersionUrl: String) {
        if (isNetworkConnected()) {
            val dialog = DialogFactory.firmwareUpdateDialog(latestVersionName)
            dialog.setSecondaryAction {
                updateFirmware(latestVersionUrl)
            }
            showAlert.postValue(ConsumableValue(dialog))
        } else {
            showAlert.postValue(ConsumableValue(DialogFactory.firmwareNoWifiDialog()))
        }
    }
}
