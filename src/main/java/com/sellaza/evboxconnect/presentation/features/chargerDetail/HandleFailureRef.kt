package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconnect.domain.common.Failure

/**
 * Exposes handleFailure as an invoke operator so it can be called like a function.
 */
internal class HandleFailureRef(private val viewModel: ChargerDetailViewModel) {
    operator fun invoke(it: Failure) {
        viewModel.handleFailure(it)
    }
}
