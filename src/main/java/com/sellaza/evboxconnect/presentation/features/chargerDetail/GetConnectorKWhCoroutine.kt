package com.sellaza.evboxconnect.presentation.features.chargerDetail

internal class GetConnectorKWhCoroutine(private val viewModel: ChargerDetailViewModel) {
    fun invokeSuspend() {
        // Without a device nothing is requested, and neither callback method runs.
        viewModel.currentDevice.value?.evbDevice
            ?.getConnectorKWhMeterAddress(ConnectorKWhCallback(viewModel))
    }
}
