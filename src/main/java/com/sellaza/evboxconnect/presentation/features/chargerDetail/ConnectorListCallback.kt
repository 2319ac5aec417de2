package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.ui.components.ValuePair
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.utils.helpers.errors.retryAuthorization
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * connectorList is kept untyped only to be passed back to setConnectorList on retry.
 */
class ConnectorListCallback(private val viewModel: ChargerDetailViewModel,private val connectorList: Any) : EVBDevice.EVBCallback<Boolean> {
    /**
     * The server config value must be null or a ValuePair, or the cast throws. Its first
     * component, if set, becomes the connector selection as a string.
     */
    override fun onResponse(result: Boolean) {
        (viewModel.serverConfigLive.value as ValuePair<*, *>?)?.let { (keySelected) ->
            keySelected?.let {
                viewModel.setConnectorSelection(it.toString())
            }
        }

        // The reload runs off the main thread in viewModelScope, so it stops if the view model is
        // cleared. Navigation is reset only after reloadConnectors returns.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            viewModel.reloadConnectors()
            viewModel.setNavigating(false)
        }
    }

    override fun onError(throwable: Throwable) {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            when (throwable) {
                is ConnectingState -> viewModel.handleFailure(BaseViewModel.RetryableFailure)
                is MessageState -> viewModel.handleFailure(BaseViewModel.DeviceFailure)
                else -> {
                    viewModel.currentDevice.connection?.let { connectedDevice ->
                        // Either repeats the request or reports the failure
                        retryAuthorization(connectedDevice, throwable,
                            { viewModel.setConnectorList(connectorList) },
                            {
                                // Giving up resets loading and navigation but reloads nothing.
                                viewModel.handleFailure(
                                    BaseViewModel.UnauthorizedFailure)
                                viewModel.setLoading(false)
                                viewModel.setNavigating(false)
                            })
                    }

                }
            }
        }
    }
}
