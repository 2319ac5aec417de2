/*
 * Retries device authorization after an ErrorState failure and reports the result through
 * onSuccess or onFailure. For any other throwable, or when evbDevice is null, neither callback
 * runs.
 */
package com.sellaza.evboxconnect.liveData

import com.sellaza.evboxconfiguration.app.client.ErrorState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice

fun AuthorizedDevice.retryAuthorization(
    throwable: Throwable,
    onSuccess: () -> Unit,
    onFailure: (Throwable) -> Unit
) {
    if (throwable is ErrorState) {
        evbDevice?.authorize(
            authorization ?: "",
            object : EVBDevice.EVBCallback<Boolean> {
                // The Boolean result is ignored, so any response counts as success.
                override fun onResponse(isAlive: Boolean?) = onSuccess()
                override fun onError(e: Throwable) = onFailure(e)
            }
        )
    }
}
