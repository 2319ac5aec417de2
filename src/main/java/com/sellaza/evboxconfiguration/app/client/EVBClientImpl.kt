/*
 * Sends commands to a charging box over BLE one at a time and matches the notifications that come
 * back to waiting response handlers by message id. callFunction appends to functionQueue, and the
 * head of the queue is sent through the gateway. The message id the send returns is stored in
 * pendingResponses, and a timeout task is scheduled on the shared Timer. Each notification from
 * observeMessages advances the queue and is then routed to EVB or OCPP parsing by the expected
 * response type. That parsing calls the caller's callback and drops the entry once its response
 * count runs out. connect and disconnect both reset the queue, the pending entries and all
 * subscriptions.
 */
package com.sellaza.evboxconfiguration.app.client

import android.content.Context
import androidx.annotation.Keep
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.EVBHelper.Companion.DataTransferResponse
import com.sellaza.evboxconfiguration.EVBHelper.Companion.EvbMessage
import com.sellaza.evboxconfiguration.ble.BleEvbClient
import com.sellaza.evboxconfiguration.ble.ocpp.deserialize
import com.sellaza.evboxconfiguration.domain.EvbGateway
import com.sellaza.evboxconfiguration.domain.models.BaseFunction
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBDeviceHandler
import com.sellaza.evboxconfiguration.domain.models.EVBEmptyResponse
import com.sellaza.evboxconfiguration.domain.models.EVBExpectedResponse
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconfiguration.domain.models.OCPPFunctions.ScanSatellites.SCAN_CONNECTION_ID
import com.sellaza.evboxconfiguration.domain.models.OCPPFunctions.ScanSatellites.SCAN_RESPONSE_ID
import com.sellaza.evboxconfiguration.domain.models.EVBResponse
import com.sellaza.evboxconfiguration.domain.models.EVBState
import com.sellaza.evboxconfiguration.domain.models.EvbFunction
import com.sellaza.evboxconfiguration.domain.models.OCPPResponse
import com.sellaza.evboxconfiguration.domain.models.OcppFunction
import com.sellaza.evboxconfiguration.domain.models.OcppFunctionWithRawObject
import com.sellaza.evboxconfiguration.toOcppResponse
import com.sellaza.evboxconfiguration.toResponse
import com.fasterxml.jackson.databind.JsonMappingException
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleScanException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.json.JSONException
import timber.log.Timber
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

/**
 * Acts both as the client and as the handler that connect hands to the device.
 */
class EVBClientImpl(context: Context) : EVBClient(), EVBDeviceHandler {

    private var bleService: EvbGateway
    private var listeners = arrayListOf<ConfigurationCallback>()
    /**
     * Keyed by the message id returned from a send or given to registerCallback, plus the two
     * fixed scan ids that dispatchMessage substitutes.
     */
    private val pendingResponses = HashMap<String, EVBExpectedResponse<*>>()
    /**
     * The head is the function in flight; it stays at the head until a notification, a send error
     * or a timeout polls it.
     */
    private val functionQueue = ArrayDeque<FunctionQueueWrapper>()
    /**
     * One timer runs all response timeouts; its tasks touch pendingResponses and functionQueue
     * from the timer thread.
     */
    private val timer = Timer()
    private val disposables = CompositeDisposable()
    private var scanCallback: DeviceCallback? = null
    /**
     * Prevents a second subscription to observeMessages; cleared by disconnect and by an error or
     * completion, so the next send subscribes again.
     */
    private var registered = false
    private var scanSubscription: Disposable? = null

    private val rxBleClient = RxBleClient.create(context)

    init {
        bleService = BleEvbClient(rxBleClient)
    }

    /**
     * Scheduled timeout tasks are not cancelled, but after the clear they find no pending entry
     * and do nothing; disposables.clear also ends any running scan.
     */
    override fun disconnect() {
        functionQueue.clear()
        pendingResponses.clear()
        disposables.clear()
        registered = false
    }

    override fun setStateListener(receiver: (EVBState) -> Unit) {
        // Maps the RxBleClient state by enum name, so EVBState.valueOf throws for a name it lacks.
        rxBleClient.observeStateChanges().subscribe { receiver(EVBState.valueOf(it.name)) }
    }

    override fun addConfigurationCallback(configuration: ConfigurationCallback?) {
        configuration?.let {
            listeners.add(it)
        }
    }

    override fun callFunction(baseFunction: BaseFunction, expectedResponse: EVBExpectedResponse<*>) {
        // The empty check comes before offering, so a function is sent only when it becomes the
        // head; otherwise it waits for onFunctionFinished.
        if (functionQueue.isEmpty()) {
            functionQueue.offer(FunctionQueueWrapper(baseFunction, expectedResponse))
            processNextFunction()
        } else {
            functionQueue.offer(FunctionQueueWrapper(baseFunction, expectedResponse))
        }
    }

    /**
     * Also schedules a timeout, exactly as for a sent function.
     */
    override fun registerCallback(messageId: String, expectedResponse: EVBExpectedResponse<*>) {
        putExpectedResponse(messageId, expectedResponse)
    }

    override fun connect(evbDevice: EVBDevice) {
        // Resetting first means a reconnect starts with an empty queue and subscribes to
        // notifications afresh.
        disconnect()
        val subscription = bleService.checkDevice(evbDevice)
            .doOnNext { registerNotifications() }
            .subscribe(Consumer { state ->
                Timber.d("DEBUG: State:  $state")
                // Runs for every state checkDevice emits, after doOnNext has registered
                // notifications, so each emission notifies listeners again and calls blink.
                evbDevice.connect(this)
                listeners.forEach { it.onSuccess() }
                evbDevice.blink()
            },
                Consumer { error ->
                    error.printStackTrace()
                    registered = false
                    notifyListenersOfError(error)
                },
                Action {
                    // Completion of the device check also clears the flag, so the next send
                    // subscribes to notifications again.
                    registered = false
                    listeners.forEach { it.onCancel() }
                })

        disposables.add(subscription)
    }

    override fun startScan(callback: DeviceCallback, timeout: Long) {
        // A separate timer per scan, independent of the response timer field.
        val timer = Timer()
        scanCallback = callback
        // Distinct by MAC address, so each device is reported once per scan.
        val subscription = bleService.fetchDevice()
            .distinct(MacAddressMapper)
            .subscribe(ScanResultConsumer(callback), ErrorLogger)
        disposables.add(subscription)
        // Kept so that stopScan() and the timeout task below can reach the same subscription.
        scanSubscription = subscription
        // After the timeout the callback receives onScanStopped, just as with an explicit
        // stopScan().
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Ends this scan only, and only if it was not stopped before.
                if (!subscription.isDisposed) {
                    subscription.dispose()
                    callback.onScanStopped()
                }
            }
        }, timeout)
    }

    override fun stopScan() {
        // Disposes only the latest scan, so its timeout task sees it disposed and does not report
        // onScanStopped twice.
        scanSubscription?.dispose()
        scanCallback?.onScanStopped()
    }

    fun getScanSubscription(): Disposable? {
        return scanSubscription
    }

    private fun registerNotifications() {
        Timber.d("DEBUG: register with bool: $registered")
        // Repeated calls from every send return here while the subscription is live.
        if (registered) return
        val subscription = bleService.observeMessages()
            .onErrorResumeNext(resumeOnMatchingError(BleAlreadyConnectedException::class))
            .subscribe(Consumer {
                Timber.d("DEBUG: Notifications: $it ")
                // The head is polled before dispatch on every notification, even one that belongs
                // to another request, so the next queued function may already be sent before this
                // message is handled.
                onFunctionFinished()
                dispatchMessage(it)
            },
                Consumer {
                    it.printStackTrace()
                    registered = false
                    notifyListenersOfError(it)
                })
        // Set right after subscribing; the error consumer resets it.
        registered = true
        disposables.add(subscription)
    }

    private fun onFunctionFinished() {
        // Removes the finished head; polling an empty queue returns null and changes nothing.
        functionQueue.poll()
        if (functionQueue.isNotEmpty()) {
            processNextFunction()
        }
    }

    private fun notifyListenersOfError(error: Throwable) {
        // Disconnect and scan errors become fixed states; a missing characteristic is passed on
        // unchanged, as in the default branch.
        when (error) {
            is BleCharacteristicNotFoundException -> listeners.forEach { it.onFailure(error) }
            is BleDisconnectedException -> listeners.forEach { it.onFailure(ConnectionLostState.INSTANCE) }
            is BleScanException -> listeners.forEach { it.onFailure(ScanFailedState.INSTANCE) }
            else -> listeners.forEach { it.onFailure(error) }
        }
    }

    private fun processNextFunction() {
        // Callers run this only with a non-empty queue; an empty one gives null and the next line
        // throws.
        val queueElement = functionQueue.peek()
        val function = queueElement.function
        // A function of any other type matches no branch and is not sent.
        when (function) {
            is EvbFunction -> sendEvbFunction(queueElement)
            is OcppFunction -> sendOcppFunction(queueElement)
            is OcppFunctionWithRawObject -> sendOcppRawFunction(queueElement)
        }
    }

    private fun sendEvbFunction(queueElement: FunctionQueueWrapper) {
        registerNotifications()
        // The emitted string is the message id under which the reply will arrive; an
        // already-connected error completes empty, so no id is stored and no timeout is scheduled.
        val subscription = bleService.executeFunction(queueElement.function as EvbFunction)
            .onErrorResumeNext(resumeOnMatchingError(BleAlreadyConnectedException::class))
            .subscribe(
                Consumer { result ->
                    putExpectedResponse(result, queueElement.expectedResponse)
                },
                Consumer { error ->
                    queueElement.expectedResponse.callback?.onError(SendFailedState.INSTANCE)
                    // A send failure reports SendFailedState and advances the queue at once,
                    // without waiting for a notification.
                    error.printStackTrace()
                    onFunctionFinished()
                })
        disposables.add(subscription)
    }

    private fun sendOcppFunction(queueElement: FunctionQueueWrapper) {
        val ocppFunction = queueElement.function as OcppFunction
        registerNotifications()
        // Same flow as sendEvbFunction, with the base and OCPP parts sent separately.
        val subscription = bleService.callOcppFunction(ocppFunction.base, ocppFunction.ocppPart)
            .onErrorResumeNext(resumeOnMatchingError(BleAlreadyConnectedException::class))
            .subscribe(Consumer { result ->
                putExpectedResponse(result, queueElement.expectedResponse)
            },
                Consumer { error ->
                    queueElement.expectedResponse.callback?.onError(SendFailedState.INSTANCE)
                    error.printStackTrace()
                    onFunctionFinished()
                })
        disposables.add(subscription)
    }

    private fun sendOcppRawFunction(queueElement: FunctionQueueWrapper) {
        val ocppFunction = queueElement.function as OcppFunctionWithRawObject
        registerNotifications()
        // Passes the caller's customMessageId through to the gateway.
        val subscription = bleService.callOcppFunctionWithRawObject(ocppFunction.base, ocppFunction.ocppPart, ocppFunction.customMessageId)
            .onErrorResumeNext(resumeOnMatchingError(BleAlreadyConnectedException::class))
            .subscribe(Consumer { result ->
                putExpectedResponse(result, queueElement.expectedResponse)
            },
                Consumer { error ->
                    queueElement.expectedResponse.callback?.onError(SendFailedState.INSTANCE)
                    error.printStackTrace()
                    onFunctionFinished()
                })
        disposables.add(subscription)
    }

    private fun putExpectedResponse(result: String, expectedResponse: EVBExpectedResponse<*>) {
        // A second entry under the same id replaces the first.
        pendingResponses[result] = expectedResponse

        val timerTask = object : TimerTask() {
            override fun run() {
                // Acts only while the entry is still pending; a reply that already removed it
                // makes the task a no-op.
                if (pendingResponses[result] != null) {
                    onFunctionFinished()
                    // Advances the queue before reporting, so the next function is sent even
                    // though no reply came.
                    expectedResponse.callback?.onError(TimeoutState("Function with messageId: '$result' timed out."))
                    pendingResponses.remove(result)
                }
            }
        }

        // Without an explicit timeout, allow 10 seconds per expected response
        val timeOut = expectedResponse.timeout ?: (expectedResponse.numberOfResponses ?: 1) * 10000L
        // With no timeout and numberOfResponses = 3 the delay is 3 * 10000 = 30000 ms; an explicit
        // timeout is used as is, whatever the count.
        timer.schedule(timerTask, timeOut)
    }

    // Completes empty for errors of the given type and passes any other error on
    fun <T> resumeOnMatchingError(what: KClass<out Any>) =
        Function<Throwable, Observable<T>> {
            // isInstance also matches subclasses of the given type.
            if (what.isInstance(it)) {
                Observable.empty()
            } else {
                Observable.error(it)
            }
        }

    /**
     * Supplies the key that distinct compares during a scan.
     */
    private object MacAddressMapper : Function<EVBDevice, String> {
        override fun apply(it: EVBDevice): String = it.macAddress
    }

    /**
     * Scan errors are only printed; neither listeners nor the scan callback hear of them.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            e.printStackTrace()
        }
    }

    private class ScanResultConsumer(private val callback: DeviceCallback) : Consumer<EVBDevice> {
        override fun accept(device: EVBDevice) {
            callback.onDeviceFound(device)
        }
    }

    private fun dispatchMessage(message: EvbMessage?) {
        message?.let {
            // Scan replies are matched by a fixed id found anywhere in the message text rather
            // than by their messageId; SCAN_RESPONSE_ID is tested first.
            val messageId =
                when {
                    it.value.contains(SCAN_RESPONSE_ID) -> SCAN_RESPONSE_ID
                    it.value.contains(SCAN_CONNECTION_ID) -> SCAN_CONNECTION_ID
                    else -> it.messageId
                }
            // Null when the message is unsolicited or its entry has already timed out.
            val expectedResponse: EVBExpectedResponse<*>? = pendingResponses[messageId]
            Timber.d("DEBUG: Raw message: $it")

            // A message with no pending entry goes to EVB handling, which can still attach it to a
            // wifi status entry; a type that is neither EVB nor OCPP gives null, and the entry is
            // then removed below without any callback.
            val protocolInfo = when {
                // Handling register functions
                expectedResponse?.responseTypeClass?.isSubclassOf(EVBResponse::class) == true ||
                    expectedResponse == null -> handleEvbResponse(it, expectedResponse)
                // Handling OCPP messages
                expectedResponse.responseTypeClass!!.isSubclassOf(OCPPResponse::class) ->
                    handleOcppResponse(it, expectedResponse)
                else -> null
            }

            // Can differ from the entry under messageId, or be null when no handler took the
            // message.
            val responseReceiver = protocolInfo?.receiver
            val shouldRemoveMessage = protocolInfo?.protocolError ?: false
            responseReceiver?.let { response ->
                response.numberOfResponses = response.numberOfResponses?.minus(1)
            }

            // With numberOfResponses = 3 the entry survives two messages and is removed on the
            // third. A protocol error removes it at once. The count comes from the receiver, which
            // for a wifi status notification is another entry than the one under messageId, so
            // the receiver is removed as well.
            val numberToCompare = responseReceiver?.numberOfResponses ?: 0
            Timber.d("DEBUG: NUMBER OF RESPONSES: $numberToCompare")
            // A null receiver or count gives 0 here, so the entry is removed after a single
            // message.
            if (numberToCompare <= 0 || shouldRemoveMessage) {
                pendingResponses.remove(messageId)
                // Removal by identity, not equality, so only the receiver object itself goes.
                pendingResponses.values.removeAll { it === responseReceiver }
            }
        }
    }

    private fun handleEvbResponse(dataTransfer: EvbMessage, expectedResponse: EVBExpectedResponse<*>?): HandleReceiverWrapper {
        // True only for exactly EVBNetwork, not subclasses.
        val stripWifiInnerString = expectedResponse?.responseTypeClass != null && expectedResponse.responseTypeClass == EVBNetwork::class
        var protocolError = false
        var response: DataTransferResponse?
        try {
            response = dataTransfer.toResponse(stripWifiInnerString)
        } catch (e: JsonMappingException) {
            // A mapping failure counts as a protocol error only if the raw text contains
            // "protocol" in any case; either way the failure branch below reports it.
            protocolError = dataTransfer.value.contains("protocol", true)
            response = null
        }
        var receiver = expectedResponse
        when {
            // Scan messages are treated as successful whatever status they carry.
            dataTransfer.value.contains(SCAN_RESPONSE_ID) ||
                dataTransfer.value.contains(SCAN_CONNECTION_ID) -> response?.status = true
            // An unsolicited network status message is given to the first pending entry expecting
            // EVBNetworkStatus; with none, the receiver stays null and no callback runs.
            dataTransfer.value.contains(EVBNetworkStatus.ALTERNATIVE_MESSAGE_ID) &&
                expectedResponse == null -> {
                val pair = pendingResponses.entries.firstOrNull { it.value.responseTypeClass == EVBNetworkStatus::class }
                receiver = pair?.value
                response?.status = true
            }
            // An empty response type counts as success whatever the status.
            expectedResponse != null &&
                expectedResponse.responseTypeClass?.isSubclassOf(EVBEmptyResponse::class) == true -> {
                response?.status = true
            }
        }
        val call = if (response != null) {
            // Deserializes into the receiver's type, so a null receiver yields null.
            receiver?.let { response.deserialize(it.responseTypeClass, it.listOf, dataTransfer.messageId) }
        } else {
            null
        }

        // A callback that is not an EVBCallback becomes null, and then nothing is notified.
        val responseCallback = receiver?.callback as? EVBDevice.EVBCallback<Any>
        when {
            // Success is tested first, so an unknownKey marker is reported only on an unsuccessful
            // response.
            response?.status == true -> responseCallback?.onResponse(call)
            dataTransfer.value.contains("\"unknownKey\"") -> responseCallback?.onError(UnknownKeyState.INSTANCE)
            else -> reportFailure(protocolError, responseCallback)
        }

        return HandleReceiverWrapper(receiver, protocolError)
    }

    private fun handleOcppResponse(dataTransfer: EvbMessage, expectedResponse: EVBExpectedResponse<*>?): HandleReceiverWrapper {
        var protocolError = false
        // An unparsable message becomes null, and the protocol flag is set from its text.
        val jsonResponse = try {
            dataTransfer.toOcppResponse()
        } catch (e: JSONException) {
            e.printStackTrace()
            protocolError = dataTransfer.isProtocolError()
            null
        }

        val call = try {
            // The expected errorResponse is passed on so deserialize can map error payloads.
            if (jsonResponse != null) jsonResponse.deserialize(expectedResponse?.errorResponse) else null
        } catch (e: JSONException) {
            e.printStackTrace()
            protocolError = dataTransfer.isProtocolError()
            null
        }

        val responseCallback: EVBDevice.EVBCallback<Any>? = expectedResponse?.callback as? EVBDevice.EVBCallback<Any>
        when {
            // An unknownKey marker is reported as UnknownKeyState only for the evb_RFModules or
            // evb_BootInfo keys.
            dataTransfer.value.contains("\"unknownKey\"") &&
                (dataTransfer.value.contains("evb_RFModules") || dataTransfer.value.contains("evb_BootInfo")) ->
                responseCallback?.onError(UnknownKeyState.INSTANCE)
            // A security error is reported as a plain rejection, never as a protocol error.
            dataTransfer.value.contains("\"SecurityError\"") -> reportFailure(false, responseCallback)
            // A rejected phase rotation counts as a normal reply with the value false.
            dataTransfer.value.contains("\"Rejected\"") && "ConnectorPhaseRotation" in dataTransfer.value ->
                responseCallback?.onResponse(false)
            // Any parsed response reaches onResponse, even when deserialize failed and call is
            // null.
            jsonResponse != null -> responseCallback?.onResponse(call)
            else -> reportFailure(protocolError, responseCallback)
        }

        // The expected entry itself is the receiver; OCPP has no substitution like the network
        // status case.
        return HandleReceiverWrapper(expectedResponse, protocolError)
    }

    /**
     * Shared failure reporting: ProtocolErrorState when the message mentioned a protocol problem,
     * otherwise a generic rejection.
     */
    private fun reportFailure(protocolError: Boolean, responseCallback: EVBDevice.EVBCallback<Any>?) {
        if (protocolError) {
            responseCallback?.onError(ProtocolErrorState.INSTANCE)
        } else {
            responseCallback?.onError(ErrorState("Rejected, device may be unauthorized or parameters are incorrect."))
        }
    }

    /**
     * The same case-insensitive "protocol" test used in handleEvbResponse.
     */
    private fun EvbMessage.isProtocolError() = value.contains("protocol", true)

    /**
     * Pairs a queued function with the handler that will take its reply.
     */
    @Keep
    data class FunctionQueueWrapper(
        val function: BaseFunction,
        val expectedResponse: EVBExpectedResponse<*>
    )

    /**
     * Carries the entry whose count dispatchMessage decrements and whether a protocol error forces
     * its removal.
     */
    @Keep
    data class HandleReceiverWrapper(
        val receiver: EVBExpectedResponse<*>?,
        val protocolError: Boolean
    )

    companion object
}
