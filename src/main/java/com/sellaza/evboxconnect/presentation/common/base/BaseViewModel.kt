/*
 * Base view model holding shared loading and failure LiveData, a navigation flag, and helpers that
 * publish failures and start a device connection. Subclasses call handleFailure to report errors
 * and connectDevice to begin connecting. Both report through postValue, so observers get the
 * updates on the main thread.
 */
package com.sellaza.evboxconnect.presentation.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice

open class BaseViewModel : ViewModel() {
    var navigating: Boolean = false
        /**
         * The renamed JVM setter avoids a clash with the setNavigating method, which would
         * otherwise have the same signature, setNavigating(Boolean).
         */
        @JvmName("setNavigatingFlag") set

    open fun setNavigating(navigating: Boolean) {
        this.navigating = navigating
    }

    open fun isNavigating(): Boolean = navigating
    protected open var failureShown = false

    fun setLoading(isLoading: Boolean) = loadingLiveData.postValue(isLoading)

    protected fun handleFailure(failure: Failure) {
        when (failure) {
            is RetryableFailure -> {
                // Only the first RetryableFailure is posted until failureShown is set back to
                // false. Every other failure is posted each time.
                if (this.failureShown) return
                this.failureShown = true
                failureLiveData.postValue(failure)
            }
            else -> failureLiveData.postValue(failure)
        }
    }

    open val loadingLiveData = MutableLiveData<Boolean>()
    open val failureLiveData = MutableLiveData<Failure?>()

    protected fun connectDevice(currentDevice: CurrentDevice, evbClient: EVBClient) {
        failureLiveData.postValue(null)
        // Returns early while loading is true, after the failure has already been cleared. With no
        // device there is no connect call, and loading stays unchanged.
        if (loadingLiveData.value == true) return
        currentDevice.authorizedDevice?.evbDevice?.let { device ->
            setLoading(true)
            evbClient.connect(device)
        }
    }

    object UnauthorizedFailure : Failure.FeatureFailure()
    object DeviceFailure : Failure.FeatureFailure()
    object GenericFailure : Failure.FeatureFailure()
    object RetryableFailure : Failure.FeatureFailure()
}
