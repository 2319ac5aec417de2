package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel

internal class OnErrorFallbackAction(private val viewModel: ChargerDetailViewModel) : (Throwable) -> Unit {
    /**
     * The throwable is ignored; this reports UnauthorizedFailure and clears the loading and
     * navigating flags.
     */
    override operator fun invoke(it: Throwable) {
        viewModel.handleFailure(BaseViewModel.UnauthorizedFailure)
        viewModel.setLoading(false)
        viewModel.setNavigating(false)
    }
}
