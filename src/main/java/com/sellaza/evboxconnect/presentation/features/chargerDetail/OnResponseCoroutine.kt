package com.sellaza.evboxconnect.presentation.features.chargerDetail

import androidx.lifecycle.viewModelScope

import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconnect.connection.mapping.ConnectionType
import com.sellaza.evboxconnect.connection.mapping.SatelliteMapper
import com.sellaza.evboxconnect.ui.components.ValuePair

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class OnResponseCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val list: List<EVBConnectorKWhMeterAddress>?,
) {
    /** Maps the addresses whose serial number is not paired yet, then updates the view model on the main thread. */
    fun invokeSuspend() {
        if (list != null) {
            val added = ArrayList<ValuePair>()
            list.forEach { kwh ->
                if (viewModel.pairedSerialNumbers.contains(kwh.serialnumber)) return@forEach
                added.add(SatelliteMapper.toViewModel(kwh, ConnectionType.RS))
            }

            // View model state is only updated on Main; the mapping above runs on the caller's
            // dispatcher.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                OnResponseUpdateCoroutine(viewModel, list, added).invokeSuspend()
            }
        } else {
            // A null response throws here instead of touching the loading flags or the satellite
            // list.
            throw RuntimeException("KWhMeterAddress $list was invalid!")
        }
    }
}
