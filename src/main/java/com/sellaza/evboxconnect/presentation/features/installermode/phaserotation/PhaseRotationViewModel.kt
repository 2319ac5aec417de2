/*
 * Reads the connected device's connector phase rotation as soon as the view model is built, and
 * writes a new value on request, reporting through LiveData. Each request sets the navigating and
 * loading flags before calling the device. Errors split three ways: SendFailedState becomes
 * RetryableFailure, TimeoutState becomes DeviceFailure, and any other error goes through
 * retryAuthorization, which repeats the same request on success or reports UnauthorizedFailure.
 * The failure and loading LiveData are passed in and handed to the base class through the
 * overrides.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.phaserotation

import androidx.lifecycle.MutableLiveData
import com.sellaza.evboxconfiguration.app.client.SendFailedState
import com.sellaza.evboxconfiguration.app.client.TimeoutState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice.EVBCallback
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.ui.components.DialogFactory
import com.sellaza.evboxconnect.ui.components.DialogModel
import com.sellaza.evboxconnect.liveData.retryAuthorization
import com.sellaza.evboxconnect.util.once.ConsumableValue

class PhaseRotationViewModel(
    private val currentDevice: CurrentDevice,
    private val failure: MutableLiveData<Failure?>,
    private val isLoadingData: MutableLiveData<Boolean>,
    private val showAlert: MutableLiveData<ConsumableValue<DialogModel>>
) : BaseViewModel() {

    /**
     * Holds the value read from the device with spaces removed, or null after re-authorization
     * fails.
     */
    val phaseRotation: MutableLiveData<String> = MutableLiveData()
    /**
     * Last write result from the device; the init block sets it to null, so it stays null until a
     * write answers.
     */
    val saved: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // Clear any previous save result
        saved.value = null
        setNavigating(true)
        setLoading(true)
        // fetchPhaseRotation sets both flags itself as well, so it can be re-entered from a retry
        // without relying on init.
        fetchPhaseRotation()
    }

    override val failureLiveData get() = failure

    override val loadingLiveData get() = isLoadingData

    private fun fetchPhaseRotation() {
        setNavigating(true)
        setLoading(true)
        // Without an authorized device or its evbDevice, no request is sent and neither callback
        // runs.
        currentDevice.authorizedDevice?.evbDevice?.getConnectorPhaseRotation(object : EVBCallback<String> {
            override fun onResponse(result: String?) {
                // Spaces are stripped before posting, so "1 2 3" is posted as "123".
                phaseRotation.postValue(result?.replace(" ", ""))
                setNavigating(false)
                setLoading(false)
            }

            override fun onError(error: Throwable) {
                when (error) {
                    is SendFailedState -> handleFailure(RetryableFailure)
                    is TimeoutState -> handleFailure(DeviceFailure)
                    else -> {
                        // Any error other than a failed send or a time-out goes through
                        // re-authorization. A successful retry runs the whole fetch again.
                        currentDevice.authorizedDevice?.let { authorizedDevice ->
                            authorizedDevice.retryAuthorization(
                                throwable = error,
                                onSuccess = { fetchPhaseRotation() },
                                onFailure = {
                                    handleFailure(UnauthorizedFailure)
                                    phaseRotation.postValue(null)
                                    setLoading(false)
                                    setNavigating(false)
                                }
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * postValue lets this be called off the main thread; the dialog goes to the shared alert
     * LiveData.
     */
    fun showInstallerModeAlert() {
        val dialog = DialogFactory.phaseRotationFailedDialog()
        showAlert.postValue(ConsumableValue(dialog))
    }

    fun setConnectorPhaseRotation(newPhaserotation: String?) {
        setNavigating(true)
        setLoading(true)
        // A null argument becomes an empty string through orEmpty before spaces are removed. The
        // callback keeps the raw argument, so a retry normalizes it again.
        currentDevice.authorizedDevice?.evbDevice?.setConnectorPhaseRotation(newPhaserotation.orEmpty().replace(" ", ""), PhaseRotationSetCallback(newPhaserotation))
    }

    /**
     * Declared inner so the callback can reach the view model's flags, saved and currentDevice.
     */
    inner class PhaseRotationSetCallback(private val newPhaseRotation: String?) : EVBCallback<Boolean> {
        override fun onResponse(result: Boolean?) {
            setNavigating(false)
            setLoading(false)
            // A null result posts null, the same value saved had before any write.
            saved.postValue(result)
        }

        override fun onError(error: Throwable) {
            when (error) {
                is SendFailedState -> handleFailure(RetryableFailure)
                is TimeoutState -> handleFailure(DeviceFailure)
                else -> {
                    // After re-authorization succeeds, the write is sent again with the same value
                    // through setConnectorPhaseRotation.
                    currentDevice.authorizedDevice?.let { authorizedDevice ->
                        authorizedDevice.retryAuthorization(
                            throwable = error,
                            onSuccess = { setConnectorPhaseRotation(newPhaseRotation) },
                            onFailure = {
                                handleFailure(UnauthorizedFailure)
                                setLoading(false)
                                setNavigating(false)
                            }
                        )
                    }
                }
            }
        }
    }

    companion object
}
