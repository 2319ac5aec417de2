package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconnect.ui.components.ValuePair

internal class OnResponseUpdateCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val list: List<EVBConnectorKWhMeterAddress>,
    private val added: List<ValuePair>,
) {
    fun invokeSuspend() {
        viewModel.setLoading(false)
        viewModel.setNavigating(false)
        // Assumes a non-empty list; only its first entry sets the meter address and saveDone.
        viewModel.connectorKWhMeterAddress = list[0]
        viewModel.saveDone.value = list[0].usesConnector
        if (added.isNotEmpty()) {
            // Appends to the existing satellites, starting from an empty list when none are set.
            val current = viewModel.satellitesLive.value ?: ArrayList()
            viewModel.satellitesLive.value = current + added
        }
    }
}
