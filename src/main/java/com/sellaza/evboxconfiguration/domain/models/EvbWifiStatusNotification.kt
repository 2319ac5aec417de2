/*
 * Request with no fields that takes its message id from EVBNetworkStatus.ALTERNATIVE_MESSAGE_ID.
 */
package com.sellaza.evboxconfiguration.domain.models

class EvbWifiStatusNotification : EvbFunction() {
    override fun getMessageId(): String = EVBNetworkStatus.ALTERNATIVE_MESSAGE_ID
}
