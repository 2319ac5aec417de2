/*
 * Reads and writes a charger's idle LED mode and brightness through the device callback API and
 * exposes the outcome as LiveData for the screen. A successful fetch caches the mode and level it
 * read. updateLedConfiguration compares the user's choice against that cache to decide between a
 * device write and an immediate success result. Fetch and save sort errors the same way, and for
 * unrecognised errors they reauthorize and repeat the same call.
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail.settings.led

import androidx.lifecycle.MutableLiveData
import com.sellaza.evboxconfiguration.app.client.SendFailedState
import com.sellaza.evboxconfiguration.app.client.TimeoutState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBLEDIdleConfigurationResponse
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.liveData.retryAuthorization
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LEDSettingsViewModel(
    private val currentDevice: CurrentDevice,
    private var functionCalled: Boolean,
    private val isLoadingData: MutableLiveData<Boolean>
) : BaseViewModel() {

    /**
     * Holds the mapped settings after a successful fetch; the fragment mirrors them into its
     * controls.
     */
    val ledConfigurationLiveData = MutableLiveData<DimmingSettings>()
    /**
     * Carries a string resource id for the result message. It is set both after a device write
     * succeeds and when the settings are unchanged.
     */
    val saveResultLiveData = MutableLiveData<Int>()
    /**
     * Last values read from the device. They stay null until a fetch maps successfully, and until
     * then updateLedConfiguration does nothing.
     */
    private var savedMode: DimmingSettings.DimmingMode? = null
    private var savedLevel: DimmingSettings.DimmingLevel? = null

    /**
     * Returns the injected LiveData rather than one owned here, so loading changes made by this
     * model reach whoever supplied it.
     */
    override val loadingLiveData: MutableLiveData<Boolean>
        get() = isLoadingData

    override fun setNavigating(navigating: Boolean) {
        functionCalled = navigating
    }

    override fun isNavigating(): Boolean {
        return functionCalled
    }

    fun fetchLedIdleConfiguration() {
        setNavigating(true)
        setLoading(true)
        // The request is started from an IO-dispatcher coroutine. If there is no authorized device
        // or evbDevice, nothing is requested.
        GlobalScope.launch(Dispatchers.IO) {
            currentDevice.authorizedDevice?.evbDevice?.getLEDsIdleConfiguration(object : EVBDevice.EVBCallback<EVBLEDIdleConfigurationResponse> {
                override fun onResponse(response: EVBLEDIdleConfigurationResponse?) {
                    setLoading(false)
                    // Loading is cleared before mapping. A null response and a null mapping result
                    // both fall through the elvis to a retryable failure.
                    response?.let { LedIdleConfigMapper.toSettings(it) }?.let {
                        savedMode = it.mode
                        savedLevel = it.level
                        ledConfigurationLiveData.value = it
                    } ?: handleFailure(RetryableFailure)
                }

                override fun onError(throwable: Throwable) {
                    // SendFailedState is retryable and TimeoutState is a device failure. Any other
                    // error tries reauthorization and then repeats this fetch. If no device is
                    // authorized, nothing is reported.
                    when (throwable) {
                        is SendFailedState -> handleFailure(RetryableFailure)
                        is TimeoutState -> handleFailure(DeviceFailure)
                        else -> currentDevice.authorizedDevice?.let { device ->
                            retryAuthorization(
                                authenticationFailedHandler = {
                                    handleFailure(UnauthorizedFailure)
                                    setLoading(false)
                                    setNavigating(false)
                                },
                                evbDevice = device,
                                throwable = throwable,
                                functionToRetry = {
                                    fetchLedIdleConfiguration()
                                }
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * The colours default to null, so updateLedConfiguration sets only mode and level. The same
     * arguments go into the callback so that a retry reissues the identical write.
     */
    fun saveLedConfiguration(mode: String, idleColor: String? = null, nonEvseColor: String? = null, level: Int) {
        setNavigating(true)
        setLoading(true)
        currentDevice.authorizedDevice?.evbDevice?.setLEDsIdleConfiguration(
            mode,
            idleColor,
            nonEvseColor,
            level,
            SaveLedConfigCallback(mode, idleColor, nonEvseColor, level)
        )
    }

    fun updateLedConfiguration(isOn: Boolean, currentLevel: DimmingSettings.DimmingLevel) {
        (if (isOn) DimmingSettings.DimmingMode.ON else DimmingSettings.DimmingMode.OFF).let { newMode ->
            savedMode?.let {
                // Example: the device last read ON and the user turns the switch off, so the modes
                // differ and OFF's value is written with the chosen level's percentage. If the
                // switch and level both match the cached values, success is posted without
                // contacting the device.
                if (it != newMode || savedLevel != currentLevel) {
                    saveLedConfiguration(newMode.value, level = currentLevel.percentage)
                } else {
                    saveResultLiveData.value = R.string.led_settings_save_succeed
                }
            }
        }
    }

    /**
     * Declared inner so it can reach the model's LiveData and helpers. It keeps the write's
     * arguments for replay after reauthorization.
     */
    inner class SaveLedConfigCallback(
        private val mode: String,
        private val idleColor: String?,
        private val nonEvseColor: String?,
        private val level: Int,
    ) : EVBDevice.EVBCallback<String> {
        override fun onResponse(response: String?) {
            // Any response, including null, counts as success.
            setLoading(false)
            saveResultLiveData.value = R.string.led_settings_save_succeed
        }

        override fun onError(throwable: Throwable) {
            // Same error split as the fetch path, except that a successful reauthorization replays
            // saveLedConfiguration with the stored arguments.
            when (throwable) {
                is SendFailedState -> handleFailure(RetryableFailure)
                is TimeoutState -> handleFailure(DeviceFailure)
                else -> currentDevice.authorizedDevice?.let { device ->
                    retryAuthorization(
                        authenticationFailedHandler = {
                            handleFailure(UnauthorizedFailure)
                            setLoading(false)
                            setNavigating(false)
                        },
                        evbDevice = device,
                        throwable = throwable,
                        functionToRetry = {
                            saveLedConfiguration(mode, idleColor, nonEvseColor, level)
                        }
                    )
                }
            }
        }

    }

    /**
     * Being a member, this is chosen over the imported retryAuthorization extension in the calls
     * above. It forwards to AuthorizedDevice.retryAuthorization with the arguments reordered.
     */
    private fun retryAuthorization(
        authenticationFailedHandler: (Throwable) -> Unit,
        evbDevice: AuthorizedDevice,
        throwable: Throwable,
        functionToRetry: () -> Unit
    ) = evbDevice.retryAuthorization(throwable, functionToRetry, authenticationFailedHandler)

    companion object {
    }

}
