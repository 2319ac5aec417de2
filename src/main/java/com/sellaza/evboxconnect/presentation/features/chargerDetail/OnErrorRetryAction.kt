package com.sellaza.evboxconnect.presentation.features.chargerDetail

/**
 * Retry hook handed to retryAuthorization; it reloads through the view model.
 */
internal class OnErrorRetryAction(private val viewModel: ChargerDetailViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.retryLoad()
    }
}
