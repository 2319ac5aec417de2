package com.sellaza.evboxconnect.presentation.features.chargerDetail

import androidx.lifecycle.viewModelScope
import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.presentation.common.base.ConnectionFailure
import com.sellaza.evboxconnect.utils.extensions.liveData.retryAuthorization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Callback for the charger detail configuration request. Passes the returned card alias or id
 * to the view model, or reports the error.
 */
class ChargerDetailCallback(private val viewModel: ChargerDetailViewModel) : EVBDevice.EVBCallback<String> {

    override fun onResponse(value: String?) {
        // Both flags are cleared before the null check, so a null response still ends loading and
        // navigation.
        viewModel.isLoading = false
        viewModel.isNavigating = false
        if (value != null) {
            // The alias or id is stored first and then pushed to the view model, both on the main
            // thread.
            GlobalScope.launch(Dispatchers.Main) {
                viewModel.getCardStorage().saveCardAliasOrId(value)
                viewModel.updateCardAliasOrId(value)
            }
        }
    }

    override fun onError(throwable: Throwable) {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            // Connecting errors become a retryable failure and message errors a device failure.
            when (throwable) {
                is ConnectingState -> viewModel.handleFailure(ConnectionFailure.RetryableFailure)
                is MessageState -> viewModel.handleFailure(ConnectionFailure.DeviceFailure)
                else -> {
                    // Other errors go through authorization retry only when a current device
                    // exists; with none, nothing is reported.
                    viewModel.deviceRepository.getCurrentDevice()?.run {
                        retryAuthorization(this, throwable, RetryRetrieveAction(this@ChargerDetailCallback), RetrieveErrorHandler(this@ChargerDetailCallback))
                    }
                }
            }
        }
    }
}
