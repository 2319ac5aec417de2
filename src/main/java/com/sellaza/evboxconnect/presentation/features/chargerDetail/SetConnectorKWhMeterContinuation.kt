package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.utils.helpers.errors.retryAuthorization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Only address is sent. The enabled flag is used only if the authorization retry re-issues the
 * request through setKWhMeterEnabled.
 */
fun ChargerDetailViewModel.setConnectorKWhMeter(address: EVBConnectorKWhMeterAddress, enabled: Boolean) {
    currentDevice.connection?.let { connectedDevice ->
        connectedDevice.evbDevice?.setConnectorKWhMeterAddress(address, object : EVBDevice.EVBCallback<String> {
            // The response string is unused. Success only ends loading and navigation and reloads
            // the connectors.
            override fun onResponse(response: String) {
                GlobalScope.launch(Dispatchers.Main) {
                    setLoading(false)
                    setNavigating(false)
                    reloadConnectors()
                }
            }

            override fun onError(throwable: Throwable) {
                GlobalScope.launch(Dispatchers.Main) {
                    when (throwable) {
                        is ConnectingState -> handleFailure(BaseViewModel.RetryableFailure)
                        is MessageState -> handleFailure(BaseViewModel.DeviceFailure)
                        else -> {
                            // Reads the connection again at error time, not the one captured when
                            // the request was sent, so the retry uses whatever connection is
                            // current. With none, the error is not reported.
                            currentDevice.connection?.let { updatedDevice ->
                                // Either repeats the request or reports the failure
                                retryAuthorization(updatedDevice, throwable, { setKWhMeterEnabled(enabled) }, {
                                    // Failure clears loading and navigation, then reloads
                                    // everything.
                                    handleFailure(BaseViewModel.UnauthorizedFailure)
                                    setLoading(false)
                                    setNavigating(false)
                                    reloadAll()
                                })
                            }
                        }
                    }
                }
            }
        })
    }
}
