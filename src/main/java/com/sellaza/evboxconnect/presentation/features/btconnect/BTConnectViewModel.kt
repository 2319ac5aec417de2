/*
 * Drives a screen's Bluetooth charger flow: scanning for nearby chargers, connecting to one,
 * making it blink and authorizing it with a password, then storing or removing authorized chargers
 * through use cases. Results reach the UI only through LiveData streams, mostly wrapped in
 * ConsumableValue, and failures go through the base class's failureLiveData and handleFailure. A
 * scan fills cachedDevices, and updateDeviceList filters it against the stored deviceList. At most
 * two timer checks then decide whether any charger turned up. Connecting parks the follow-up work
 * in pendingAction, which the configuration callback registered in init runs once after the link
 * succeeds.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.app.client.AuthorizationException
import com.sellaza.evboxconfiguration.app.client.ClientException
import com.sellaza.evboxconfiguration.app.client.ConnectionLostState
import com.sellaza.evboxconfiguration.app.client.DisconnectedState
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconfiguration.app.client.ScanFailedState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBState
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure.FeatureFailure
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.domain.devices.update.GetAuthorizedDevicesUseCase
import com.sellaza.evboxconnect.domain.features.devices.usecases.DeleteMultipleDevice
import com.sellaza.evboxconnect.domain.features.devices.usecases.StoreDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.DeviceFailure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.GenericFailure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.RetryableFailure
import com.sellaza.evboxconnect.ui.components.DialogModel
import com.sellaza.evboxconnect.ui.components.DialogFactory.connectionErrorDialog
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sellaza.evboxconnect.text2.SingleEventLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashSet
import java.util.Timer
import java.util.TimerTask

/**
 * Holds one EVBClient for its whole life; init registers a configuration callback and a state
 * listener on it, and nothing in this class removes them. currentDevice is the shared record of
 * which charger is being connected or authorized.
 */
class BTConnectViewModel(
    private val evbClient: EVBClient,
    private val getDevices: GetAuthorizedDevicesUseCase,
    private val storeDevice: StoreDevice,
    private val removeDevice: DeleteMultipleDevice,
    private val currentDevice: CurrentDevice
) : BaseViewModel() {

    /**
     * Feature failures posted to failureLiveData: ConnectionFailed for a ClientException,
     * Disconnected for a lost link or a missing scan cache, and Idle for a failed scan.
     */
    object ConnectionFailed : FeatureFailure()
    object Disconnected : FeatureFailure()
    object Idle : FeatureFailure()
    object Done : FeatureFailure()

    /**
     * Holds the devices found since the last startScan, with the time that scan started. startScan
     * replaces it with an empty list each time, so results from earlier scans are dropped.
     */
    data class CachedDevices(
        val devices: ArrayList<EVBDevice>,
        val lastUpdated: Long
    )

    /**
     * Null until the first startScan; updateDeviceList treats null as Disconnected.
     */
    private var cachedDevices: CachedDevices? = null

    private val connectionState = MutableLiveData<ConsumableValue<DialogModel>>()
    private val hasDevices = MutableLiveData<ConsumableValue<Boolean>>()
    private val devices = MutableLiveData<ConsumableValue<List<EVBDevice>>>()
    private val selectedDevice = MutableLiveData<ConsumableValue<EVBDevice>>()
    private val deviceName = MutableLiveData<ConsumableValue<String>>()

    /**
     * Authorized devices from the store, as loaded by loadDevices. It is held without
     * ConsumableValue so updateDeviceList can read the latest list again at any time.
     */
    private val deviceList = MutableLiveData<List<AuthorizedDevice>>()

    private val authorizedDevice = MutableLiveData<ConsumableValue<AuthorizedDevice>>()

    private val addChargerRequest = MutableLiveData<ConsumableValue<Boolean>>()
    private val authorizationResult = MutableLiveData<ConsumableValue<Boolean>>()
    private val startPairingRequest = MutableLiveData<ConsumableValue<Boolean>>()

    private val dismissEvent = SingleEventLiveData<Boolean>()

    /**
     * One Timer thread serves every scan check. Its tasks run off the main thread, which is why
     * the checks use postValue. onCleared cancels it, and a cancelled Timer accepts no more tasks.
     */
    private val scanTimer: Timer = Timer()
    /**
     * The latest pending check, kept so a new scan or a repeated check can cancel it before
     * scheduling another.
     */
    private var scanTimeoutTask: TimerTask? = null

    /**
     * Runs 8 s after startScan. With devices cached it reports true at once; otherwise it
     * schedules one more check 8 s later that reports true or false. For example, if no device is
     * found by 8 s but one appears at 12 s, the second check at 16 s posts true.
     */
    private fun checkScanResult() {
        val cachedDevices = cachedDevices?.devices ?: arrayListOf()
        if (cachedDevices.isNotEmpty()) {
            // devices found
            hasDevices.postValue(ConsumableValue(true))
        } else {
            // check again after the timeout
            scanTimeoutTask?.cancel()
            val timeoutTask = object : TimerTask() {
                override fun run() {
                    val cached = getCachedDevices()?.devices ?: arrayListOf()
                    if (cached.isNotEmpty()) {
                        // devices found
                        hasDevices.postValue(ConsumableValue(true))
                    } else {
                        hasDevices.postValue(ConsumableValue(false))
                    }
                }
            }
            scanTimeoutTask = timeoutTask

            scanTimer.schedule(timeoutTask, 8 * 1000L)
        }
    }

    private fun observeBluetoothState() {
        // Only a Bluetooth-off state reaches the failure stream; every other state is ignored.
        evbClient.setStateListener { evbState ->
            when (evbState) {
                EVBState.BLUETOOTH_NOT_ENABLED -> handleFailure(GenericFailure)
                else -> {
                }
            }
        }
    }

    private fun registerDeviceCallbacks() {
        // One callback serves all connections. What happens after a successful link is decided by
        // pendingAction, which connectDevice or authorizeDevice sets before calling connect.
        evbClient.addConfigurationCallback(object : ConfigurationCallback() {
            override fun onSuccess() {
                getCurrentDevice().getAuthorizedDevice()?.device?.run {
                    // If alias is null the device name is used; if that is null or empty too, the
                    // placeholder title with an empty argument is shown.
                    val name = alias ?: name
                    getDeviceName().postValue(
                        ConsumableValue(
                            if (name.isNullOrEmpty()) {
                                Sydalio.getString(R.string.charger_detail_title_placeholder, "")
                            } else {
                                name
                            }
                        )
                    )
                    setLoading(false)
                }
                // Runs the follow-up once and clears it, so a later connect does nothing extra
                // unless a new action is set. It runs before setNavigating(false), so the false
                // below overrides the true that startBlinking sets.
                pendingAction?.invoke()
                pendingAction = null

                setNavigating(false)
                isBlinking = false
            }

            override fun onCancel() {
                setNavigating(false)
                getDeviceName().postValue(null)
            }

            override fun onFailure(throwable: Throwable) {
                // Every failure ends loading and resets the failure stream to null. Failure types
                // not matched below leave it at null.
                setLoading(false)
                failureLiveData.postValue(null)
                when (throwable) {
                    is ClientException -> {
                        // The connection error dialog appears only while navigating is set, and
                        // its primary action does nothing. ConnectionFailed is posted either way.
                        if (isNavigating()) {
                            val connectionError = connectionErrorDialog(null)
                            connectionError.primaryAction = {
                            }
                            getConnectionState().postValue(ConsumableValue(connectionError))
                            setNavigating(false)
                        }
                        getDeviceName().postValue(null)
                        failureLiveData.postValue(ConnectionFailed)
                    }
                    is ScanFailedState -> {
                        // A failed scan is reported as Idle rather than as an error.
                        failureLiveData.postValue(Idle)
                    }
                    // The link could not be made or was lost (the charger is out of reach).
                    is ConnectionLostState -> failureLiveData.postValue(Disconnected)
                    else -> {
                    }
                }
            }
        })
    }

    init {
        registerDeviceCallbacks()
        observeBluetoothState()
    }

    fun stopScan() {
        evbClient.stopScan()
    }

    /**
     * Unlike stopScan, this also drops any connection.
     */
    fun cancelScan() {
        evbClient.stopScan()
        evbClient.disconnect()
    }

    /**
     * Tears down the whole session: the link, the shared current device, the shown name and any
     * blink loop.
     */
    fun disconnect() {
        failureLiveData.postValue(null)
        evbClient.disconnect()
        currentDevice.clearAuthorizedDevice()
        deviceName.postValue(null)
        cancelAuthorization()
    }

    fun getCachedDevices() = cachedDevices

    fun getCurrentDevice() = currentDevice

    fun getAuthorizationResult(): MutableLiveData<ConsumableValue<Boolean>> {
        return this.authorizationResult
    }

    fun getDeviceName(): MutableLiveData<ConsumableValue<String>> = deviceName

    fun getSelectedDevice(): MutableLiveData<ConsumableValue<EVBDevice>> = selectedDevice

    fun getDismissEvent(): SingleEventLiveData<Boolean> = dismissEvent

    fun getAddChargerRequest(): MutableLiveData<ConsumableValue<Boolean>> = addChargerRequest

    fun getAuthorizedDevice(): MutableLiveData<ConsumableValue<AuthorizedDevice>> = authorizedDevice

    fun getDeviceList(): MutableLiveData<List<AuthorizedDevice>> = deviceList

    fun getDevices(): MutableLiveData<ConsumableValue<List<EVBDevice>>> = devices

    fun getHasDevices(): MutableLiveData<ConsumableValue<Boolean>> = hasDevices

    fun getConnectionState(): MutableLiveData<ConsumableValue<DialogModel>> = connectionState

    fun getStartPairingRequest(): MutableLiveData<ConsumableValue<Boolean>> = startPairingRequest

    fun loadDevices() {
        failureLiveData.postValue(null)
        // The result arrives through the use case callback: failures go to handleFailure, and the
        // list goes to deviceList via handleDevices.
        getDevices(UseCase.None()) {
            it.fold(::handleFailure, ::handleDevices)
        }
    }

    /**
     * Shows only found chargers whose MAC address is not already stored. For example, found A, B
     * and C with B in deviceList gives A and C. It reads deviceList.value, so a list still pending
     * in postValue is not yet counted, and with no list loaded every found charger is shown.
     */
    fun updateDeviceList() {
        val cached = cachedDevices
        if (cached != null) {
            val storedDevices = HashSet<String>()
            deviceList.value?.forEach {
                it.device?.let { device -> storedDevices.add(device.macAddress) }
            }
            val unknownDevices = cached.devices.filter { !storedDevices.contains(it.macAddress) }
            this.devices.postValue(ConsumableValue(unknownDevices))
        } else {
            handleFailure(Disconnected)
        }
    }

    fun requestAddCharger() {
        // Uses setValue, so it must be called on the main thread, unlike the postValue calls
        // elsewhere.
        this.addChargerRequest.value = ConsumableValue(true)
    }

    fun requestStartPairing() {
        this.startPairingRequest.value = ConsumableValue(true)
    }

    fun reconnectAuthorized() {
        // Repeats authorizeDevice with the charger last passed to it, and does nothing if none was
        // set.
        authorizedDevice.value?.value?.let {
            authorizeDevice(it)
        }
    }

    fun notifyReady() {
        failureLiveData.postValue(null)
    }

    /**
     * Order matters: the running scan and the pending check stop before the cache is reset, so an
     * old timer task cannot judge the new scan. The first result check comes 8 s after this call.
     */
    fun startScan() {
        failureLiveData.postValue(null)
        evbClient.stopScan()
        scanTimeoutTask?.cancel()

        val devices = arrayListOf<EVBDevice>()
        cachedDevices = CachedDevices(devices, System.currentTimeMillis())
        val timeoutTask = object : TimerTask() {
            override fun run() {
                checkScanResult()
            }
        }
        scanTimeoutTask = timeoutTask
        scanTimer.schedule(timeoutTask, 8 * 1000L)
        setNavigating(true)
        evbClient.startScan(object : DeviceCallback {
            override fun onScanStopped() {
                setLoading(false)
                setNavigating(false)
            }

            // Each hit updates the shown list and ends the navigating state, so chargers appear as
            // they are found.
            override fun onDeviceFound(device: EVBDevice) {
                getCachedDevices()?.devices?.add(device)
                updateDeviceList()
                setNavigating(false)
            }
        }, 180 * 1000L)
    }

    /**
     * While true, each blink answer schedules the next blink; cancelAuthorization sets it to
     * false.
     */
    private var isAuthorizing = false
    private var isBlinking = false
    /**
     * Holds the latest delayed blink step; cancelling it stops a loop that is waiting out its
     * pause.
     */
    private var authJob: Job? = null

    /**
     * Called at the start of authorizeWithPassword and by disconnect. setNavigating(false) runs
     * only if a blink loop was ever started, even one that has already ended.
     */
    fun cancelAuthorization() {
        setLoading(false)
        // Ends the blink loop also while its next blink still waits for its answer.
        isAuthorizing = false
        authJob?.let { job ->
            setNavigating(false)
            if (job.isActive) {
                job.cancel()
            }
        }
    }

    fun removeSelectedDevices(listOfDevices: List<String>) {
        removeDevices(listOfDevices)
    }

    /**
     * Work to run once after the next successful connect. connectDevice and authorizeDevice set
     * it, and the configuration callback's onSuccess runs and clears it. A new connect request
     * replaces any action not yet run.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Records the charger as current, prepares the follow-up and connects. After the link
     * succeeds, the follow-up asks the charger to blink. When a password is stored with it, the
     * follow-up also authorizes with that password without showing loading.
     */
    fun authorizeDevice(authorizedDevice: AuthorizedDevice) {
        this.authorizedDevice.value = ConsumableValue(authorizedDevice)
        if (currentDevice.getAuthorizedDevice() == null) {
            currentDevice.setAuthorizedDevice(AuthorizedDevice())
        }
        currentDevice.setAuthorizedDevice(authorizedDevice)
        pendingAction = {
            authorizedDevice.device?.run {
                blink()
            }
            isBlinking = false
            isAuthorizing = true
            authorizedDevice.authorization?.let { pwd ->
                authorizeWithPassword(pwd, shouldBlink = false)
            }
        }
        // Connects the charger just stored in currentDevice. With no device on that record nothing
        // connects, and pendingAction waits for a later connect.
        currentDevice.getAuthorizedDevice()?.device?.let { evbClient.connect(it) }
    }

    fun authorizeWithPassword(pwd: String, shouldBlink: Boolean = true) {
        // Any blink loop is stopped before authorizing, and loading is shown only when shouldBlink
        // is true.
        cancelAuthorization()
        if (shouldBlink) setLoading(true)
        // Inside this block currentDevice is the AuthorizedDevice, shadowing the field. Nothing
        // happens when no charger is current.
        currentDevice.getAuthorizedDevice()?.let { currentDevice ->
            currentDevice.device?.authorize(pwd, object : EVBDevice.EVBCallback<Boolean> {
                override fun onResponse(data: Boolean?) {
                    // Saves the password on the current record and stores it; storing reloads
                    // deviceList through handleDeviceStored.
                    currentDevice.authorization = pwd
                    setLoading(false)
                    // The authorization result stream receives true on success and false on errors
                    // other than authorization or disconnect, which get their own failures.
                    getAuthorizationResult().postValue(ConsumableValue(true))

                    currentDevice.device?.let {
                        storeDevice(it, pwd)
                    }
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                    // A wrong password becomes RetryableFailure, and a dropped link becomes
                    // DeviceFailure.
                    when (throwable) {
                        is AuthorizationException -> handleFailure(RetryableFailure)
                        is DisconnectedState -> handleFailure(
                            DeviceFailure
                        )
                        else -> {
                            getAuthorizationResult().postValue(ConsumableValue(false))
                        }
                    }
                    setLoading(false)
                }
            })
        }
    }

    /**
     * Persists the charger with its password; success reloads deviceList.
     */
    private fun storeDevice(device: EVBDevice, password: String) {
        storeDevice(StoreDevice.Params(device, password)) {
            it.fold(::handleFailure, ::handleDeviceStored)
        }
    }

    /**
     * Deletes by the given strings; success reloads deviceList.
     */
    private fun removeDevices(list: List<String>) {
        removeDevice(DeleteMultipleDevice.Params(list)) {
            it.fold(::handleFailure, ::handleDeviceDeleted)
        }
    }

    private fun handleDevices(list: List<AuthorizedDevice>) {
        deviceList.postValue(list)
    }

    /**
     * Sends one blink request to the current charger and marks navigating; repeats come only from
     * the response handler below.
     */
    private fun startBlinking() {
        currentDevice.getAuthorizedDevice()?.device?.let {
            it.blink(object : EVBDevice.EVBCallback<Void> {
                override fun onResponse(data: Void?) {
                    // Each blink response schedules the next blink 9 s later, so blinking repeats
                    // until the authorization is cancelled, a blink fails or the view model is
                    // cleared. authJob always holds the latest iteration.
                    if (isAuthorizing) authJob = viewModelScope.launch {
                        delay(9 * 1000L) // timeout set to 9 secs
                        startBlinking()
                    }
                }

                override fun onError(throwable: Throwable) {
                }
            })
        }
        setNavigating(true)
    }

    private fun handleDeviceStored(none: UseCase.None) {
        loadDevices()
    }

    private fun handleDeviceDeleted(none: UseCase.None) {
        loadDevices()
    }

    /**
     * Used for newly found chargers. After linking, the follow-up starts the repeating blink and
     * ends loading, but it does not authorize.
     */
    private fun connectDevice(device: EVBDevice) {
        failureLiveData.postValue(null)
        pendingAction = {
            startBlinking()
            isBlinking = false
            isAuthorizing = true
            setLoading(false)
        }
        evbClient.connect(device)
    }

    fun connectSelectedDevice(device: EVBDevice) {
        // Stops the scan before connecting, so scan results stop arriving during the link.
        evbClient.stopScan()
        setLoading(true)
        connectDevice(device)
    }

    fun selectDevice(selectedDevice: EVBDevice) {
        // Starts a fresh AuthorizedDevice record for the picked charger, replacing any earlier
        // current device, then publishes the choice.
        currentDevice.setAuthorizedDevice(AuthorizedDevice())
        currentDevice.getAuthorizedDevice()?.evbDevice = selectedDevice
        this.selectedDevice.postValue(ConsumableValue(selectedDevice))
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope cancels a pending blink step on its own, but the Timer thread needs this
        // explicit cancel.
        scanTimer.cancel()
    }

    companion object
}

// The screens read the view model's streams as properties; these hand them the getters' values.
val BTConnectViewModel.connectionState get() = getConnectionState()
/**
 * Each property returns the same LiveData instance as its getter, so observers attached through
 * either one share a stream.
 */
val BTConnectViewModel.hasDevices get() = getHasDevices()
val BTConnectViewModel.devices get() = getDevices()
val BTConnectViewModel.selectedDevice get() = getSelectedDevice()
val BTConnectViewModel.deviceName get() = getDeviceName()
val BTConnectViewModel.deviceList get() = getDeviceList()
val BTConnectViewModel.authorizedDevice get() = getAuthorizedDevice()
val BTConnectViewModel.addChargerRequest get() = getAddChargerRequest()
val BTConnectViewModel.authorizationResult get() = getAuthorizationResult()
val BTConnectViewModel.startPairingRequest get() = getStartPairingRequest()
val BTConnectViewModel.dismissEvent get() = getDismissEvent()
