/*
 * Drives the Wi-Fi setup of the device held in currentDevice: it scans for networks, lets the user
 * pick one and add a password, asks the device to join it, and reads or clears the device's Wi-Fi
 * status. Results reach the UI through LiveData fields, and one-shot events are wrapped in
 * ConsumableValue. selectNetwork stores the chosen network in selectedNetwork, setPassword adds a
 * password to it, and connectToNetwork sends both, so they must be called in that order. Every
 * device call goes through currentDevice.authorizedDevice?.evbDevice and does nothing when either
 * is null.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow

import androidx.lifecycle.MutableLiveData
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.app.client.ConnectionLostState
import com.sellaza.evboxconfiguration.app.client.SendFailedState
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconfiguration.app.client.TimeoutState
import com.sellaza.evboxconfiguration.domain.EVBEnum.Companion.NetworkStatus
import com.sellaza.evboxconfiguration.domain.models.EVBDevice.EVBCallback
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.liveData.retryAuthorization
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.ui.components.ConnectivityIconMapper
import com.sellaza.evboxconnect.ui.components.DialogModel
import com.sellaza.evboxconnect.ui.connections.ConnectionAdapter.ItemViewModel as ConnectionItemViewModel
import com.sellaza.evboxconnect.util.once.ConsumableValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WifiViewModel(
    private val evbClient: EVBClient,
    val currentDevice: CurrentDevice,
    val showAlert: MutableLiveData<ConsumableValue<DialogModel>>
) : BaseViewModel() {

    /**
     * Set only by selectNetwork and null until then, so a setPassword call made before it stores
     * nothing but still posts passwordSet.
     */
    var selectedNetwork: NetworkWrapper? = null

    val scanResult: MutableLiveData<ConsumableValue<Boolean>> = MutableLiveData()
    val networks: MutableLiveData<List<ConnectionItemViewModel<EVBNetwork>>> = MutableLiveData()
    val selectedNetworkData: MutableLiveData<ConsumableValue<NetworkWrapper>> = MutableLiveData()
    val passwordSet: MutableLiveData<ConsumableValue<Boolean>> = MutableLiveData()
    /**
     * Reset to null before each password change and each connect attempt, so an old WrongPassword
     * or Connected result never carries over to the next try.
     */
    val connectionState: MutableLiveData<ConnectionState?> = MutableLiveData()
    val networkStatus: MutableLiveData<EVBNetworkStatus?> = MutableLiveData()

    init {
        // Registered once, when the view model is built, so these handlers cover every
        // configuration run on evbClient for the whole life of this view model.
        evbClient.addConfigurationCallback(object : ConfigurationCallback() {
            override fun onSuccess() {
                resetTimeout(null)
                showProgress(false)
                failureLiveData.postValue(null)
                failureShown = false
            }

            override fun onCancel() {
                showProgress(false)
                // Any non-null password in selectedNetwork picks AuthorizedState, while a missing
                // selection or missing password picks UnauthorizedState.
                val failureState = if (selectedNetwork?.authorization != null) {
                    AuthorizedState
                } else {
                    UnauthorizedState
                }
                handleFailure(failureState)
            }

            // The throwable is not inspected, so every failure is mapped the same way as a cancel.
            override fun onFailure(throwable: Throwable) {
                showProgress(false)
                val failureState = if (selectedNetwork?.authorization != null) {
                    AuthorizedState
                } else {
                    UnauthorizedState
                }
                handleFailure(failureState)
            }
        })
    }

    /**
     * Clearing the failure and the connection state first means the screen starts clean for the
     * next connect attempt.
     */
    fun setPassword(password: String?) {
        failureLiveData.postValue(null)
        connectionState.postValue(null)
        selectedNetwork?.authorization = password
        passwordSet.postValue(ConsumableValue(true))
    }

    fun clearWifi() {
        showProgress(true)
        currentDevice.authorizedDevice?.evbDevice?.clearWifi(object : EVBCallback<Boolean> {
            override fun onResponse(message: Boolean?) {
                // The Boolean in the response is ignored, so a false reply still clears
                // networkStatus and hides progress.
                GlobalScope.launch(Dispatchers.Main) {
                    networkStatus.postValue(null)
                    showProgress(false)
                }
            }

            override fun onError(throwable: Throwable) {
                // SendFailedState maps to RetryableFailure and TimeoutState maps to DeviceFailure.
                // Any other error goes to retryAuthorization, whose first lambda runs clearWifi
                // again and whose second gives up with UnauthorizedFailure.
                when (throwable) {
                    is SendFailedState -> {
                        handleFailure(RetryableFailure)
                    }
                    is TimeoutState -> {
                        handleFailure(DeviceFailure)
                    }
                    else -> {
                        currentDevice.authorizedDevice?.let {
                            it.retryAuthorization(throwable, { clearWifi() }, {
                                handleFailure(UnauthorizedFailure)
                                showProgress(false)
                            })
                        }
                    }
                }
            }
        })
    }

    fun connectToNetwork() {
        failureLiveData.postValue(null)
        connectionState.postValue(null)
        // Read once, before the async call, so a later setPassword cannot change how this
        // attempt's result or errors are classified.
        val hasPassword = selectedNetwork?.authorization != null

        // Both arguments are nullable, so connecting before selectNetwork sends null for the
        // network and the password.
        currentDevice.authorizedDevice?.evbDevice?.setWifi(
            selectedNetwork?.evbNetwork,
            selectedNetwork?.authorization,
            object : EVBCallback<EVBNetworkStatus> {
                override fun onResponse(message: EVBNetworkStatus?) {
                    // Replies without a connection status are dropped and leave connectionState at
                    // the null set above.
                    message?.connection?.let {
                        connectionState.postValue(it.toConnectionState(hasPassword))
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Unlike the other device calls, a lost connection or a timeout here maps to
                    // AuthorizedState or UnauthorizedState, the same split the configuration
                    // callback uses. No progress was shown, so none is hidden.
                    when (throwable) {
                        is SendFailedState -> {
                            handleFailure(RetryableFailure)
                        }
                        is ConnectionLostState -> {
                            val failureState = if (hasPassword) {
                                AuthorizedState
                            } else {
                                UnauthorizedState
                            }
                            handleFailure(failureState)
                        }
                        is TimeoutState -> {
                            val failureState = if (hasPassword) {
                                AuthorizedState
                            } else {
                                UnauthorizedState
                            }
                            handleFailure(failureState)
                        }
                        else -> {
                            currentDevice.authorizedDevice?.let {
                                it.retryAuthorization(throwable, { connectToNetwork() }, {
                                    handleFailure(UnauthorizedFailure)
                                })
                            }
                        }
                    }
                }
            })
    }

    fun refresh() {
        connectDevice(currentDevice, evbClient)
    }

    fun fetchWifiStatus() {
        showProgress(true)

        // Any reply, null included, is posted as is, so a null message clears networkStatus.
        currentDevice.authorizedDevice?.evbDevice?.getWifiStatus(object : EVBCallback<EVBNetworkStatus> {
            override fun onResponse(message: EVBNetworkStatus?) {
                networkStatus.postValue(message)
                showProgress(false)
            }

            override fun onError(throwable: Throwable) {
                when (throwable) {
                    is SendFailedState -> {
                        handleFailure(RetryableFailure)
                    }
                    is TimeoutState -> {
                        handleFailure(DeviceFailure)
                    }
                    else -> {
                        currentDevice.authorizedDevice?.let {
                            it.retryAuthorization(throwable, { fetchWifiStatus() }, {
                                handleFailure(UnauthorizedFailure)
                                showProgress(false)
                            })
                        }
                    }
                }
            }
        })
    }

    /**
     * Only the failure is cleared; selectedNetwork and any stored password stay.
     */
    fun clearSelection() {
        failureLiveData.postValue(null)
    }

    fun scanNetworks() {
        // scanResult goes null, then true on a result, then false only when the authorization
        // retry gives up. The SendFailedState and TimeoutState branches leave it null.
        scanResult.postValue(null)
        currentDevice.authorizedDevice?.evbDevice?.scanWifiNetworks(object : EVBCallback<List<EVBNetwork>> {
            override fun onResponse(message: List<EVBNetwork>?) {
                scanResult.postValue(ConsumableValue(true))
                updateNetworks(message)
            }

            override fun onError(throwable: Throwable) {
                when (throwable) {
                    is SendFailedState -> {
                        handleFailure(RetryableFailure)
                    }
                    is TimeoutState -> {
                        handleFailure(DeviceFailure)
                    }
                    else -> {
                        currentDevice.authorizedDevice?.let {
                            it.retryAuthorization(throwable, { scanNetworks() }, {
                                handleFailure(UnauthorizedFailure)
                                scanResult.postValue(ConsumableValue(false))
                                showProgress(false)
                            })
                        }
                    }
                }
            }
        })
    }

    private fun updateNetworks(message: List<EVBNetwork>?) {
        // Because postValue can merge updates that arrive before the main thread runs, observers
        // may see only the final list rather than the null first.
        networks.postValue(null)
        val list = message ?: emptyList()
        val models = list.map { network ->
            val openNetwork = network.authentication?.isEmpty() == true
            val title = network.ssid ?: ""
            // For example, ssid "Home" gives title and subtitle "Home", while a null ssid gives an
            // empty title and the unknown-network string as subtitle.
            val subtitle = if (network.ssid.isNullOrEmpty()) {
                Sydalio.getString(R.string.network_list_unknown_ssid, "")
            } else {
                network.ssid ?: ""
            }
            ConnectionItemViewModel(
                title,
                subtitle,
                null,
                true,
                false,
                false,
                ConnectivityIconMapper.getWifiIcon(network.rssi ?: 0),
                false,
                if (openNetwork) null else R.drawable.ic_secured,
                R.drawable.ic_secured_selected,
                network
            )
        }
        networks.postValue(models)
    }

    fun selectNetwork(evbNetwork: EVBNetwork) {
        // Uses the same openness rule as updateNetworks, so the list icon and the selection agree.
        val openNetwork = evbNetwork.authentication?.isEmpty() == true
        val displayName = if (evbNetwork.ssid.isNullOrEmpty()) {
            Sydalio.getString(R.string.network_list_unknown_ssid, "")
        } else {
            evbNetwork.ssid
        }
        // A fresh wrapper has authorization null, so picking a different network drops any
        // password stored for the previous one.
        val networkWrapper = NetworkWrapper(
            evbNetwork = evbNetwork,
            openNetwork = openNetwork,
            displayName = displayName
        )
        // Stored before the event is posted, so an observer reacting to selectedNetworkData
        // already finds it in selectedNetwork.
        selectedNetwork = networkWrapper
        selectedNetworkData.postValue(ConsumableValue(networkWrapper))
    }

    private fun showProgress(show: Boolean) = setLoading(show)

    fun resetTimeout(timeoutDuration: Long?) {

    }

    /**
     * CONNECTING, WRONGPASSWORD and CONNECTED map one to one; every other status becomes Unknown
     * and keeps whether a password was sent.
     */
    private fun NetworkStatus.toConnectionState(hasPassword: Boolean) = when (this) {
        NetworkStatus.CONNECTING -> ConnectionState.Connecting
        NetworkStatus.WRONGPASSWORD -> ConnectionState.WrongPassword
        NetworkStatus.CONNECTED -> ConnectionState.Connected
        else -> ConnectionState.Unknown(hasPassword = hasPassword)
    }

    /**
     * These two failures differ only in whether a password was set when the error arrived.
     */
    object AuthorizedState : Failure.FeatureFailure()
    object UnauthorizedState : Failure.FeatureFailure()

    sealed class ConnectionState {
        class Unknown(val hasPassword: Boolean) : ConnectionState()
        object Connecting : ConnectionState()
        object WrongPassword : ConnectionState()
        object Connected : ConnectionState()
    }

    /**
     * authorization is the only mutable field and is changed in place by setPassword; as a data
     * class its equals includes the password.
     */
    data class NetworkWrapper(
        val evbNetwork: EVBNetwork,
        val openNetwork: Boolean,
        var authorization: String? = null,
        val displayName: String?
    )
}
