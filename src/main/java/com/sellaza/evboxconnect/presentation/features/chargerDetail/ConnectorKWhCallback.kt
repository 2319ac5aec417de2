package com.sellaza.evboxconnect.presentation.features.chargerDetail

import androidx.lifecycle.viewModelScope

import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBDevice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the connector meter address lookup result from the device and forwards it to the view
 * model.
 */
class ConnectorKWhCallback(
    private val viewModel: ChargerDetailViewModel,
) : EVBDevice.EVBCallback<List<EVBConnectorKWhMeterAddress>?> {
    override fun onResponse(list: List<EVBConnectorKWhMeterAddress>?) {
        // Responses are mapped on Default; errors go directly to Main.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            OnResponseCoroutine(viewModel, list).invokeSuspend()
        }
    }

    override fun onError(throwable: Throwable) {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            OnErrorCoroutine(viewModel, throwable).invokeSuspend()
        }
    }
}
