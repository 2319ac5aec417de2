package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetCustomAPNCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val apn: EVBApn,
) {
    suspend fun invokeSuspend() {
        // Runs the APN selection on Dispatchers.Default and suspends the caller until it finishes.
        withContext(Dispatchers.Default) {
            SetCustomAPNInnerCoroutine(viewModel, apn).invokeSuspend()
        }
    }
}
