package com.sellaza.evboxconfiguration.app.client

import android.content.Context
import androidx.annotation.Keep
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.EVBHelper.Companion.DataTransferResponse
import com.sellaza.evboxconfiguration.EVBHelper.Companion.EvbMessage
import com.sellaza.evboxconfiguration.ble.BleEvbClient
import com.sellaza.evboxconfiguration.ble.ocpp.DataTransferMapper
import com.sellaza.evboxconfiguration.ble.ocpp.deserialize
import com.sellaza.evboxconfiguration.data.ble.BleClientWrapper
import com.sellaza.evboxconfiguration.domain.EvbGateway
import com.sellaza.evboxconfiguration.domain.models.BaseFunction
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBDeviceHandler
import com.sellaza.evboxconfiguration.domain.models.EVBEmptyResponse
import com.sellaza.evboxconfiguration.domain.models.EVBExpectedResponse
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconfiguration.domain.models.EVBResponse
import com.sellaza.evboxconfiguration.domain.models.EVBState
import com.sellaza.evboxconfiguration.domain.models.EvbFunction
import com.sellaza.evboxconfiguration.domain.models.OCPPResponse
import com.sellaza.evboxconfiguration.domain.models.OcppFunction
import com.sellaza.evboxconfiguration.domain.models.OcppFunctionWithRawObject
import com.sellaza.evboxconfiguration.toOcppResponse
import com.sellaza.evboxconfiguration.toResponse
import com.fasterxml.jackson.databind.JsonMappingException
import com.polidea.rxandroidble2.k0
import com.polidea.rxandroidble2.r0.n
import f.a.k
import org.json.JSONException
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

class EVBClientImpl(context: Context) : EVBClient(), EVBDeviceHandler {

    private var bleService: EvbGateway
    private var listeners = arrayListOf<ConfigurationCallback>()
    private val pendingResponses = HashMap<String, EVBExpectedResponse<*>>()
    private val functionQueue = ArrayDeque<FunctionQueueWrapper>()
    private val timer = Timer()
    private val disposables = f.a.x.b()
    private var scanCallback: DeviceCallback? = null
    private var registered = false
    private var scanSubscription: f.a.x.c? = null

    init {
        val rxBleClient = k0.a(context)
        bleService = BleEvbClient(rxBleClient)
        BleClientWrapper(rxBleClient)
    }

    override fun disconnect() {
        functionQueue.clear()
        pendingResponses.clear()
        disposables.b()
        registered = false
    }

    override fun setStateListener(receiver: (EVBState) -> Unit) {
    }

    override fun setConfiguration(configuration: ConfigurationCallback?) {
        configuration?.let {
            listeners.add(it)
        }
    }

    /**
     * The head of functionQueue is the function in flight. Processing starts only when the queue
     * was empty; otherwise the new function waits until the ones ahead of it finish.
     */
    override fun callFunction(baseFunction: BaseFunction, expectedResponse: EVBExpectedResponse<*>) {
        if (functionQueue.isEmpty()) {
            functionQueue.offer(FunctionQueueWrapper(baseFunction, expectedResponse))
            processNextFunction()
        } else {
            functionQueue.offer(FunctionQueueWrapper(baseFunction, expectedResponse))
        }
    }

    override fun registerCallback(messageId: String, expectedResponse: EVBExpectedResponse<*>) {
        putExpectedResponse(messageId, expectedResponse)
    }

    override fun connect(evbDevice: EVBDevice) {
        // Resets the queue, pending responses and the registered flag before a new connection is
        // set up.
        disconnect()
        val subscription = bleService.checkDevice(evbDevice)
            .b(f.a.z.e { registerNotifications() })
            .a(f.a.z.e { state ->
                timber.log.a.a("DEBUG: State:  $state")
                evbDevice.connect(this)
                listeners.forEach { it.onSuccess() }
                evbDevice.blink()
            },
                f.a.z.e { error ->
                    error.printStackTrace()
                    registered = false
                    notifyListenersOfError(error)
                },
                f.a.z.a {
                    registered = false
                    listeners.forEach { it.onCancel() }
                })

        disposables.c(subscription)
    }

    override fun sendCommand(callback: DeviceCallback, timeout: Long) {
        val timer = Timer()
        scanCallback = callback
        val subscription = bleService.fetchDevice()
            .b(MacAddressMapper)
            .a(ScanResultConsumer(callback), ErrorLogger)
        disposables.c(subscription)
        // Kept so that start() and the timeout task below can reach the same subscription.
        scanSubscription = subscription
        // After the timeout the callback receives onStarted, just as with an explicit start().
        timer.schedule(object : TimerTask() {
            override fun run() {
                getScanSubscription()?.a()
                callback.onStarted()
            }
        }, timeout)
    }

    override fun start() {
        scanSubscription?.a()
        scanCallback?.onStarted()
    }

    fun getScanSubscription(): f.a.x.c? {
        return scanSubscription
    }

    private fun registerNotifications() {
        timber.log.a.a("DEBUG: register with bool: $registered")
        // Keeps a single message subscription. The flag is cleared on a stream error or
        // disconnect, so the next send subscribes again.
        if (registered) return
        val subscription = bleService.observeMessages()
            .g(resumeOnMatchingError(com.polidea.rxandroidble2.r0.b::class))
            .a(f.a.z.e {
                timber.log.a.a("DEBUG: Notifications: $it ")
                // The queue advances before the message is dispatched, so the next function can
                // start while this message is still being handled.
                onFunctionFinished()
                dispatchMessage(it)
            },
                f.a.z.e {
                    it.printStackTrace()
                    registered = false
                    notifyListenersOfError(it)
                })
        registered = true
        disposables.c(subscription)
    }

    /**
     * Drops the in-flight head and starts the next one. This runs on every incoming message, on a
     * send error and on a response timeout, so any of these advances the queue.
     */
    private fun onFunctionFinished() {
        functionQueue.poll()
        if (functionQueue.isNotEmpty()) {
            processNextFunction()
        }
    }

    private fun notifyListenersOfError(error: Throwable) {
        when (error) {
            is com.polidea.rxandroidble2.r0.d -> listeners.forEach { it.onFailure(error) }
            is com.polidea.rxandroidble2.r0.f -> listeners.forEach { it.onFailure(ConnectedState) }
            is n -> listeners.forEach { it.onFailure(IdleState) }
            else -> listeners.forEach { it.onFailure(error) }
        }
    }

    /**
     * Callers ensure the queue is not empty. The head is only peeked, not removed, so it stays in
     * the queue as the in-flight function until onFunctionFinished polls it.
     */
    private fun processNextFunction() {
        val queueElement = functionQueue.peek()
        val function = queueElement.function
        when (function) {
            is EvbFunction -> sendEvbFunction(queueElement)
            is OcppFunction -> sendOcppFunction(queueElement)
            is OcppFunctionWithRawObject -> sendOcppRawFunction(queueElement)
        }
    }

    private fun sendEvbFunction(queueElement: FunctionQueueWrapper) {
        registerNotifications()
        val subscription = bleService.executeFunction(queueElement.function as EvbFunction)
            .g(resumeOnMatchingError(com.polidea.rxandroidble2.r0.b::class))
            .a(
                f.a.z.e { result ->
                    putExpectedResponse(result, queueElement.expectedResponse)
                },
                f.a.z.e { error ->
                    queueElement.expectedResponse.callback?.onError(ConnectingState)
                    error.printStackTrace()
                    onFunctionFinished()
                })
        disposables.c(subscription)
    }

    private fun sendOcppFunction(queueElement: FunctionQueueWrapper) {
        val ocppFunction = queueElement.function as OcppFunction
        registerNotifications()
        val subscription = bleService.readOcppPart(ocppFunction.base, ocppFunction.ocppPart)
            .g(resumeOnMatchingError(com.polidea.rxandroidble2.r0.b::class))
            .a(f.a.z.e { result ->
                putExpectedResponse(result, queueElement.expectedResponse)
            },
                f.a.z.e { error ->
                    queueElement.expectedResponse.callback?.onError(ConnectingState)
                    error.printStackTrace()
                    onFunctionFinished()
                })
        disposables.c(subscription)
    }

    private fun sendOcppRawFunction(queueElement: FunctionQueueWrapper) {
        val ocppFunction = queueElement.function as OcppFunctionWithRawObject
        registerNotifications()
        val subscription = bleService.writeOcppPart(ocppFunction.base, ocppFunction.ocppPart, ocppFunction.customMessageId)
            .g(resumeOnMatchingError(com.polidea.rxandroidble2.r0.b::class))
            .a(f.a.z.e { result ->
                putExpectedResponse(result, queueElement.expectedResponse)
            },
                f.a.z.e { error ->
                    queueElement.expectedResponse.callback?.onError(ConnectingState)
                    error.printStackTrace()
                    onFunctionFinished()
                })
        disposables.c(subscription)
    }

    /**
     * Keys the expectation by the message id the send returned, so dispatchMessage can match
     * replies to it.
     */
    private fun putExpectedResponse(result: String, expectedResponse: EVBExpectedResponse<*>) {
        pendingResponses[result] = expectedResponse

        val timerTask = object : TimerTask() {
            override fun run() {
                // The timeout acts only while an entry for this id is still pending. Once the
                // expected replies arrive and the entry is removed, the task does nothing.
                if (pendingResponses[result] != null) {
                    onFunctionFinished()
                    expectedResponse.callback?.onError(MessageState("Function with messageId: '$result' timed out."))
                    pendingResponses.remove(result)
                }
            }
        }

        // Without an explicit timeout, allow 10 seconds per expected response
        val timeOut = expectedResponse.timeOut ?: (expectedResponse.numberOfResponses ?: 1) * 10000L
        timer.schedule(timerTask, timeOut)
    }

    // Completes empty for errors of the given type and passes any other error on
    fun <T> resumeOnMatchingError(what: KClass<out Any>) =
        f.a.z.f<Throwable, k<T>> {
            if (what.isInstance(it)) {
                k.m()
            } else {
                k.a(it)
            }
        }

    private object MacAddressMapper : f.a.z.f<EVBDevice, String> {
        override fun a(it: EVBDevice): String = it.macAddress
    }

    private object ErrorLogger : f.a.z.e<Throwable> {
        override fun c(e: Throwable) {
            e.printStackTrace()
        }
    }

    private class ScanResultConsumer(private val callback: DeviceCallback) : f.a.z.e<EVBDevice> {
        override fun c(device: EVBDevice) {
            callback.onDeviceFound(device)
        }
    }

    private fun dispatchMessage(message: EvbMessage?) {
        message?.let {
            // Scan and connection-info messages are looked up under these fixed keys, not their
            // messageId, so their expectations must be registered under the same names through
            // registerCallback.
            val messageId =
                when {
                    it.value.contains("evbRFScan") -> "evbRFScan"
                    it.value.contains("evbConnectionInfo") -> "evbConnectionInfo"
                    else -> it.messageId
                }
            val expectedResponse: EVBExpectedResponse<*>? = pendingResponses[messageId]
            timber.log.a.a("DEBUG: Raw message: $it")

            // A message with no pending entry still goes to handleEvbResponse, which may route it
            // to a waiting EVBNetworkStatus entry. Any other response type yields null, and the
            // entry is then removed.
            val protocolInfo = when {
                // Handling register functions
                expectedResponse?.responseType?.isSubclassOf(EVBResponse::class) == true ||
                    expectedResponse == null -> handleEvbResponse(it, expectedResponse)
                // Handling OCPP messages
                expectedResponse.responseType!!.isSubclassOf(OCPPResponse::class) ->
                    handleOcppResponse(it, expectedResponse)
                else -> null
            }

            val responseReceiver = protocolInfo?.receiver
            val shouldRemoveMessage = protocolInfo?.protocolError ?: false
            responseReceiver?.let { response ->
                response.numberOfResponses = response.numberOfResponses?.minus(1)
            }

            // With numberOfResponses = 3 the entry survives two messages and is removed on the
            // third. A protocol error removes it at once. The count comes from the receiver, while
            // removal is by messageId, and for a wifi status notification these can be different
            // entries.
            val numberToCompare = responseReceiver?.numberOfResponses ?: 0
            timber.log.a.a("DEBUG: NUMBER OF RESPONSES: $numberToCompare")
            if (numberToCompare <= 0 || shouldRemoveMessage) {
                pendingResponses.remove(messageId)
            }
        }
    }

    private fun handleEvbResponse(dataTransfer: EvbMessage, expectedResponse: EVBExpectedResponse<*>?): HandleReceiverWrapper {
        // True only when the expected type is exactly EVBNetwork, not a subclass.
        val responseNotEvbFunction = expectedResponse?.responseType != null && expectedResponse.responseType == EVBNetwork::class
        var protocolError = false
        var response: DataTransferResponse?
        try {
            response = dataTransfer.toResponse(responseNotEvbFunction)
        } catch (e: JsonMappingException) {
            // A body that fails to map counts as a protocol error only if it mentions "protocol",
            // ignoring case. In either case there is no response to deliver.
            protocolError = dataTransfer.value.contains("protocol", true)
            response = null
        }
        var receiver = expectedResponse
        // Forcing status to true lets these messages reach onResponse regardless of their own
        // status field.
        when {
            dataTransfer.value.contains("evbRFScan") ||
                dataTransfer.value.contains("evbConnectionInfo") -> response?.status = true
            dataTransfer.value.contains("evbWifiStatusNotification") &&
                expectedResponse == null -> {
                // An unsolicited wifi status notification is handed to the first pending entry
                // expecting EVBNetworkStatus.
                val pair = pendingResponses.entries.firstOrNull { it.value.responseType == EVBNetworkStatus::class }
                receiver = pair?.value
                response?.status = true
            }
            expectedResponse != null &&
                expectedResponse.responseType?.isSubclassOf(EVBEmptyResponse::class) == true -> {
                response?.status = true
            }
        }
        val call = if (response != null) {
            DataTransferMapper.deserialize(response, receiver?.responseType, receiver?.listOf, dataTransfer.messageId)
        } else {
            null
        }

        val responseCallback = receiver?.callback as? EVBDevice.EVBCallback<Any>
        when {
            response?.status == true -> responseCallback?.onResponse(call)
            dataTransfer.value.contains("\"unknownKey\"") -> responseCallback?.onError(ScanningState)
            else -> reportFailure(protocolError, responseCallback)
        }

        return HandleReceiverWrapper(receiver, protocolError)
    }

    private fun handleOcppResponse(dataTransfer: EvbMessage, expectedResponse: EVBExpectedResponse<*>?): HandleReceiverWrapper {
        var protocolError = false
        val jsonResponse = try {
            dataTransfer.toOcppResponse()
        } catch (e: JSONException) {
            e.printStackTrace()
            protocolError = dataTransfer.isProtocolError()
            null
        }

        val call = try {
            if (jsonResponse != null) deserialize(jsonResponse, expectedResponse?.responseValue) else null
        } catch (e: JSONException) {
            e.printStackTrace()
            protocolError = dataTransfer.isProtocolError()
            null
        }

        val responseCallback: EVBDevice.EVBCallback<Any>? = expectedResponse?.callback as? EVBDevice.EVBCallback<Any>
        // Order matters. An unknown key on RF modules or boot info, a SecurityError and a rejected
        // ConnectorPhaseRotation are all checked before a parsed body counts as success.
        when {
            dataTransfer.value.contains("\"unknownKey\"") &&
                (dataTransfer.value.contains("evb_RFModules") || dataTransfer.value.contains("evb_BootInfo")) ->
                responseCallback?.onError(ScanningState)
            dataTransfer.value.contains("\"SecurityError\"") -> reportFailure(false, responseCallback)
            // A rejected phase rotation is reported as the answer false, not as an error.
            dataTransfer.value.contains("\"Rejected\"") && "ConnectorPhaseRotation" in dataTransfer.value ->
                responseCallback?.onResponse(false)
            // The callback may receive null here if the body parsed but deserialize threw.
            jsonResponse != null -> responseCallback?.onResponse(call)
            else -> reportFailure(protocolError, responseCallback)
        }

        return HandleReceiverWrapper(expectedResponse, protocolError)
    }

    private fun reportFailure(protocolError: Boolean, responseCallback: EVBDevice.EVBCallback<Any>?) {
        // A protocol error yields ProtocolErrorState. Anything else is reported as a rejection.
        if (protocolError) {
            responseCallback?.onError(ProtocolErrorState)
        } else {
            responseCallback?.onError(ErrorState("Rejected, device may be unauthorized or parameters are incorrect."))
        }
    }

    private fun EvbMessage.isProtocolError() = value.contains("protocol", true)

    @Keep
    data class FunctionQueueWrapper(
        val function: BaseFunction,
        val expectedResponse: EVBExpectedResponse<*>
    )

    @Keep
    data class HandleReceiverWrapper(
        val receiver: EVBExpectedResponse<*>?,
        val protocolError: Boolean
    )

    companion object
}
