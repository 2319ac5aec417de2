package com.sellaza.evboxconnect.presentation.features.chargerDetail

import androidx.lifecycle.viewModelScope
import com.sydalio.android.Sydalio
import com.sellaza.evboxconfiguration.app.client.ConnectingState
import com.sellaza.evboxconfiguration.app.client.MessageState
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.util.extensions.device.retryAuthorization
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ChargerDetailViewModel(
) : BaseViewModel() {
    /* Cards logic */
    private inner class CardsCallback(
        private val cards: Set<*>,
    ) : EVBDevice.EVBCallback<List<EVBCard>> {
        override fun onResponse(list: List<EVBCard>?) {
            // If the device or its MAC address is null, the response is dropped without an alias
            // lookup.
            device.value?.evbDevice?.macAddress?.let { macAddress ->
                viewModelScope.launch {
                    getCardsWithAlias.invoke(
                        macAddress, list
                    ) {
                        it.fold(
                            this@ChargerDetailViewModel::handleFailure,
                            { cardEntities ->
                                cardIds = cardEntities.toMutableList()
                            }
                        )
                        // Loading is cleared after the fold on both the success and the failure
                        // path.
                        setLoading(false)
                    }
                }
            }
        }

        override fun onError(throwable: Throwable) {
            when (throwable) {
                is ConnectingState -> {
                    handleFailure(RetryableFailure)
                }
                is MessageState -> {
                    handleFailure(DeviceFailure)
                }
                else -> {
                    // Any other error goes to authorization retry. On success it re-requests the
                    // same card set. On final failure it clears loading and navigating so the
                    // screen is not left waiting.
                    device.value?.retryAuthorization(
                        throwable,
                        { retrieveCards(cards) },
                        {
                            handleFailure(UnauthorizedFailure)
                            setLoading(false)
                            setNavigating(false)
                        }
                    )
                }
            }
        }
    }

    /* APN logic */
    private inner class ApnHeaderComputation(
        var selectedServerKey: Int,
    ) {
        lateinit var headerKey: String
        lateinit var header: String
        var changed = false

        operator fun invoke() {
            headerKey = String.format(
                "server_settings_%s_apn",
                selectedServerKey
            )
            header = Sydalio.getString(headerKey, "")
            // Counts as changed only when a non-blank translation exists and differs from the key
            // itself, so a lookup that just returns the key name is treated as untranslated. For
            // example, selectedServerKey 3 looks up "server_settings_3_apn".
            changed = header.isNotBlank() && header != headerKey
        }
    }

    // Management System Translation logic
    private inner class ManagementHeaderComputation(
        var selectedServerKey: Int,
    ) {
        lateinit var headerKey: String
        lateinit var headerKeyTitle: String

        lateinit var header: String
        lateinit var headerTitle: String
        var changed = false

        operator fun invoke() {
            headerKey = String.format(
                "server_settings_%s_management_system",
                selectedServerKey
            )
            headerKeyTitle = String.format(
                "server_settings_%s_management_system_title",
                selectedServerKey
            )
            header = Sydalio.getString(headerKey, "")
            headerTitle = Sydalio.getString(headerKeyTitle, "")
            // Both the header and its title must be translated. If either is blank or echoes its
            // own key, changed stays false.
            changed = header.isNotBlank() && header != headerKey &&
                    headerTitle.isNotBlank() && headerTitle != headerKeyTitle
        }
    }

    /* Firmware logic */
    fun updateFirmware(firmware: String) {
        viewModelScope.launch(Dispatchers.IO) {
            device.value?.evbDevice?.run {
                updateFirmware(firmware, FirmwareUpdateCallback(firmware))
            }
        }
    }

    private inner class FirmwareUpdateCallback(
        private val firmware: String,
    ) : EVBDevice.EVBCallback<Boolean> {
        override fun onResponse(result: Boolean?) {
            // The UI updates are moved onto the main dispatcher whatever thread the device
            // callback arrives on.
            GlobalScope.launch(Dispatchers.Main) {
                setLoading(false)
                autoStartLive.postValue(true)
            }
        }

        override fun onError(throwable: Throwable) {
            GlobalScope.launch(Dispatchers.Main) {
                when (throwable) {
                    is ConnectingState -> {
                        handleFailure(RetryableFailure)
                    }
                    else -> {
                        device.value?.retryAuthorization(
                            throwable,
                            { updateFirmware(firmware) },
                            {
                                handleFailure(UnauthorizedFailure)
                                setLoading(false)
                            }
                        )
                    }
                }
            }
        }
    }

    /* Charger detail configuration logic */
    private inner class RetrieveErrorHandler() {
        fun onRetry() {
            retrieveChargerDetailConfiguration()
        }

        fun onRetrieveError(throwable: Throwable) {
            viewModelScope.launch(Dispatchers.Main) {
                handleFailure(UnauthorizedFailure)
                setLoading(false)
                selectedApn.postValue(null)
                // Assigning LiveData.value directly is only allowed on the main thread, which is
                // why this block is launched on Dispatchers.Main.
                cardIdLive.value = null
                cardWhiteListLive.value = null
                setNavigating(false)
            }
        }
    }
}
