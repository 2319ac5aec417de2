package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconnect.ui.common.extensions.retryAuthorization
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel

internal class OnErrorCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val e: Throwable,
) {
    fun invokeSuspend() {
        // Connecting and message states map to fixed failures. Any other error goes to
        // authorization retry, which is skipped when there is no current device.
        when (e) {
            is ConnectingState -> viewModel.handleFailure(BaseViewModel.RetryableFailure)
            is MessageState -> viewModel.handleFailure(BaseViewModel.DeviceFailure)
            else -> viewModel.currentDevice.value?.retryAuthorization(
                throwable = e,
                onRetry = OnErrorRetryAction(viewModel),
                fallback = OnErrorFallbackAction(viewModel),
            )
        }
    }
}
