package standin

import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconfiguration.domain.models.EVBDevice

/**
 * What the connect flow leaves for the charger screens: the charger stand-in found by a scan,
 * connected and unlocked with its code. [idle] runs the main looper between the steps.
 */
fun EVBClient.unlockedCharger(code: String, idle: () -> Unit): EVBDevice {
    var found: EVBDevice? = null
    sendCommand(object : DeviceCallback {
        override fun onStarted() {}
        override fun onDeviceFound(device: EVBDevice) { found = device }
    }, 60_000)
    idle()
    stopScan()
    connect(found!!)
    idle()
    found!!.authorize(code, object : EVBDevice.EVBCallback<Boolean> {
        override fun onResponse(value: Boolean?) {}
        override fun onError(throwable: Throwable) = throw throwable
    })
    idle()
    return found!!
}
