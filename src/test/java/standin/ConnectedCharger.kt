package standin

import android.os.Looper
import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.domain.common.await
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.domain.features.devices.usecases.StoreDevice
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A charger found, connected, unlocked and stored through the app's own graph, and made the
 * current charger, as the connect flow leaves it before the charger detail opens.
 */
fun connectedCharger(): ChargerStandIn {
    ChargerStandIn.chargers.clear()
    val charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
    unlockAndStore(scannedCharger())
    return charger
}

/** The found charger connected, unlocked with 123456, stored with its code and made current. */
fun unlockAndStore(found: EVBDevice) {
    val koin = GlobalContext.get()
    koin.get<EVBClient>().connect(found)
    idle()
    found.authorize("123456", object : EVBDevice.EVBCallback<Boolean> {
        override fun onResponse(value: Boolean?) {}
        override fun onError(throwable: Throwable) = throw throwable
    })
    idle()
    koin.get<StoreDevice>().await(StoreDevice.Params(found, "123456"))
    koin.get<CurrentDevice>().setAuthorizedDevice(AuthorizedDevice("123456", found, null))
}

/** The charger that a scan of the app's client finds, the scan stopped. */
fun scannedCharger(client: EVBClient = GlobalContext.get().get()): EVBDevice {
    var found: EVBDevice? = null
    client.startScan(object : DeviceCallback {
        override fun onScanStopped() {}
        override fun onDeviceFound(device: EVBDevice) { found = device }
    }, 60_000)
    idle()
    client.stopScan()
    return found!!
}

private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
