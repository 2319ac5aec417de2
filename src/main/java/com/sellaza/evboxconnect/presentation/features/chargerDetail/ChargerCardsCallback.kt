package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.utils.helpers.errors.retryAuthorization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Routes a card-list result to the view model. Failures are handled by exception type: retryable,
 * device, or unauthorized.
 */
class ChargerCardsCallback(private val viewModel: ChargerDetailViewModel, private val serialNumber: String) :
    EVBDevice.EVBCallback<List<EVBCard>> {

    override fun onResponse(cards: List<EVBCard>) {
        // Switches to the main thread before handing the cards to the view model.
        GlobalScope.launch(Dispatchers.Main) {
            viewModel.onCardsLoaded(cards)
        }
    }

    override fun onError(throwable: Throwable) {
        if (throwable is ConnectingState) {
            viewModel.handleFailure(BaseViewModel.RetryableFailure)
        } else if (throwable is MessageState) {
            viewModel.handleFailure(BaseViewModel.DeviceFailure)
        } else {
            // Any other error goes through the authorization retry, which reloads cards for the
            // same serial number. With no connection the error is not reported.
            viewModel.currentDevice.connection?.let { connectedDevice ->
                // Either repeats the request or reports the failure
                retryAuthorization(connectedDevice, throwable,
                    { viewModel.loadCards(serialNumber) },
                    { viewModel.handleFailure(BaseViewModel.UnauthorizedFailure) })
            }
        }
    }
}
