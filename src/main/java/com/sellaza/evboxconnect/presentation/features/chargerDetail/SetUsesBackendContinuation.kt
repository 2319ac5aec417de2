package com.sellaza.evboxconnect.presentation.features.chargerDetail

fun ChargerDetailViewModel.setChargerUsesBackendRequest(usesBackend: Boolean) {
    // Without a connection or device, nothing is sent and no callback ever fires.
    currentDevice.connection?.let { connectedDevice ->
        connectedDevice.evbDevice?.setUsesBackend(usesBackend, UsesBackendCallback(this,usesBackend))
    }
}
