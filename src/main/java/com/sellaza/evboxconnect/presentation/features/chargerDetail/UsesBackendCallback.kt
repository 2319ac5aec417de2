package com.sellaza.evboxconnect.presentation.features.chargerDetail

import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.utils.helpers.errors.retryAuthorization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps the requested flag so both the retry and the success handling act on what was asked for.
 */
class UsesBackendCallback( private val viewModel: ChargerDetailViewModel, private val usesBackend: Boolean) : EVBDevice.EVBCallback<Boolean> {
    override fun onResponse(result: Boolean) {
        // The device's Boolean result is ignored. Handling depends only on the requested flag.
        GlobalScope.launch(Dispatchers.Main) {
            handleResult(usesBackend)
        }
    }

    override fun onError(throwable: Throwable) {
        GlobalScope.launch(Dispatchers.Main) {
            if (throwable is ConnectingState) {
                viewModel.handleFailure(BaseViewModel.RetryableFailure)
            } else {
                viewModel.currentDevice.connection?.let { connectedDevice ->
                    // Either repeats the request or reports the failure
                    retryAuthorization(connectedDevice, throwable,
                        { viewModel.setChargerUsesBackend(usesBackend) },
                        {
                            // On giving up, loading and navigation are cleared before everything
                            // is reloaded.
                            viewModel.handleFailure(
                                BaseViewModel.UnauthorizedFailure
                            )
                            viewModel.setLoading(false)
                            viewModel.setNavigating(false)
                            viewModel.reloadAll()
                        })
                }
            }
        }
    }

    /**
     * Enabling records the flag directly, while disabling reloads the whole state instead.
     */
    private suspend fun handleResult(usesBackend: Boolean) {
        if (usesBackend) {
            viewModel.updateUsesBackend(usesBackend)
        } else {
            viewModel.reloadState()
        }
    }
}
