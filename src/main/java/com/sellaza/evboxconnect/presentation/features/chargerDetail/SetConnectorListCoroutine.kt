package com.sellaza.evboxconnect.presentation.features.chargerDetail

internal class SetConnectorListCoroutine(
    private val viewModel: ChargerDetailViewModel,
    private val enabled: Boolean,
) {
    fun invokeSuspend() {
        // Does nothing when there is no current device or evbDevice, so no callback fires.
        viewModel.currentDevice.value?.evbDevice
            ?.setConnectorList(enabled, ConnectorListCallback(viewModel))
    }
}
