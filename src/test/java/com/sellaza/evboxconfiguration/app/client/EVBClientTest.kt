/*
 * Runs EVBClient end to end under Robolectric against the chargers registered in ChargerStandIn.
 * It covers scanning, connecting, unlocking with a code, and then writing and reading back
 * settings, cards, Wi-Fi, satellites, connector and LED configuration. Nothing moves until a
 * helper idles the main looper, so every request is followed by idle before its answers are read.
 * setUp rebuilds the registry and routes configuration callbacks into events, and scan adds its
 * end there too. Requests go through answers and call, which act on the device field, so each test
 * sets device, directly or through unlocked, before its first request.
 */
package com.sellaza.evboxconfiguration.app.client

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.domain.EVBEnum.Companion.NetworkStatus.CONNECTED
import com.sellaza.evboxconfiguration.domain.EVBEnum.Companion.NetworkStatus.CONNECTING
import com.sellaza.evboxconfiguration.domain.EVBEnum.Companion.NetworkStatus.DISCONNECTED
import com.sellaza.evboxconfiguration.domain.models.EVBBootInfo
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDAC
import com.sellaza.evboxconfiguration.domain.models.EVBCCIDACConfig
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconfiguration.domain.models.EVBConnectionInfo
import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBLEDIdleConfigurationResponse
import com.sellaza.evboxconfiguration.domain.models.EVBNetwork
import com.sellaza.evboxconfiguration.domain.models.EVBNetworkStatus
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconfiguration.domain.models.EVBState
import com.sellaza.evboxconfiguration.domain.models.apn.EVBApn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ChargerStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EVBClientTest {

    /**
     * The EVB-0001 entry, kept so tests can check what the charger itself stored after a request.
     */
    private lateinit var charger: ChargerStandIn
    private val client = EVBClient.getInstance(RuntimeEnvironment.getApplication())
    /**
     * Collects, in order, "scan ended", "connected", "cancelled" and failure throwables; tests
     * compare the whole list, so an extra callback fails them.
     */
    private val events = mutableListOf<Any>()

    @Before
    fun setUp() {
        // Clearing first leaves exactly two chargers per test: EVB-0001 without ESP32 and EVB-0002
        // with it.
        ChargerStandIn.chargers.clear()
        charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        ChargerStandIn.add("EVB-0002", "00:11:22:33:44:66", "654321", esp32 = true)
        client.addConfigurationCallback(object : ConfigurationCallback() {
            override fun onSuccess() { events += "connected" }
            override fun onFailure(error: Throwable) { events += error }
            override fun onCancel() { events += "cancelled" }
        })
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task that falls due in
     * that span.
     */
    private fun idle(seconds: Long = 5) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun scan(timeout: Long = 60_000, stop: Boolean = true): List<EVBDevice> {
        val found = mutableListOf<EVBDevice>()
        client.startScan(object : DeviceCallback {
            override fun onScanStopped() { events += "scan ended" }
            override fun onDeviceFound(device: EVBDevice) { found += device }
        }, timeout)
        // Lets found devices reach the callback before stopScan; stopping is what adds "scan
        // ended".
        idle()
        if (stop) client.stopScan()
        return found
    }

    /** What the device answers through its callback, values and errors, in order. */
    private fun <T> answers(seconds: Long = 5, request: EVBDevice.(EVBDevice.EVBCallback<T>) -> Unit): List<Any?> {
        val answers = mutableListOf<Any?>()
        // The request runs as an extension on the device field, which must be assigned beforehand
        // or lateinit throws.
        device.request(object : EVBDevice.EVBCallback<T> {
            override fun onResponse(value: T?) { answers += value }
            override fun onError(throwable: Throwable) { answers += throwable }
        })
        // Only answers delivered within these idled seconds are returned; later callbacks are lost
        // to the caller.
        idle(seconds)
        return answers
    }

    /**
     * Keeps only the final answer, so a request with several callbacks yields its last; with no
     * answer, last() throws.
     */
    private fun <T> call(request: EVBDevice.(EVBDevice.EVBCallback<T>) -> Unit) = answers(request = request).last()

    private lateinit var device: EVBDevice

    private fun unlocked(): EVBDevice {
        device = scan().first { it.macAddress == charger.macAddress }
        client.connect(device)
        idle()
        // A correct code answers null on success, so the comparison with null is what is asserted
        // true.
        assertEquals(true, call<Boolean> { authorize("123456", it) } == null)
        return device
    }

    @Test
    fun scanFindsTheChargersAndConnectingMakesTheChosenOneBlink() {
        val found = scan()
        // Scan order follows registration, and isEsp32 mirrors the esp32 flag given to add.
        assertEquals(listOf("EVB-0001" to false, "EVB-0002" to true), found.map { it.name to it.isEsp32 })
        assertEquals(listOf("scan ended"), events)
        client.connect(found[1])
        idle()
        assertEquals(listOf("scan ended", "connected"), events)
        // Only the connected charger, found by its MAC, counts one blink.
        assertEquals(1, ChargerStandIn.chargers.getValue("00:11:22:33:44:66").blinks)
    }

    @Test
    fun anEsp32ChargerTakesAMessageLongerThanOneWriteWithItsLengthInBytes() {
        device = scan().first { it.isEsp32 }
        client.connect(device)
        idle()
        // The ESP32 charger unlocks with its own code, 654321.
        assertEquals(null, call<Boolean> { authorize("654321", it) })
        // The non-ASCII letters take two UTF-8 bytes each, so this message's byte length exceeds
        // its character count.
        val location = "https://firmware.example.org/ladestationen/größere-aktualisierung/esp32/v2.bin"
        assertEquals(true, call<Boolean> { updateFirmware(location, it) })
        // The charger must have received the whole location, byte for byte.
        assertEquals(location, ChargerStandIn.chargers.getValue(device.macAddress).firmwareLocation)
    }

    @Test
    fun theTimeOutOfAStoppedScanLeavesTheNextScanRunning() {
        // The first scan gets a short timeout of 200 and is stopped; the second keeps running.
        scan(timeout = 200)
        scan(stop = false)
        Thread.sleep(500)
        // Only the stop of the first scan is reported; its timeout ends neither scan again.
        assertEquals(listOf("scan ended"), events)
        // The running scan's subscription must survive the earlier scan's timeout.
        assertTrue(!(client as EVBClientImpl).getScanSubscription()!!.isDisposed)
    }

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneUnlocks() {
        device = scan().first()
        client.connect(device)
        idle()
        // Before authorize, even a read is refused with an ErrorState.
        assertTrue(call<Int> { getMaxCurrent(it) } is ErrorState)
        assertTrue(call<Boolean> { authorize("000000", it) } is ErrorState)
        assertEquals(null, call<Boolean> { authorize("123456", it) })
        // After the right code, reads succeed; this charger answers 320.
        assertEquals(320, call<Int> { getMaxCurrent(it) })
        // A new link is a new session.
        client.disconnect()
        client.connect(device)
        idle()
        // Reconnecting drops the unlocked state, so the same read is refused again.
        assertTrue(call<Int> { getMaxCurrent(it) } is ErrorState)
    }

    @Test
    fun bluetoothTurnedOffIsReported() {
        val states = mutableListOf<EVBState>()
        client.setStateListener { states += it }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED))
        idle()
        // Turning the adapter off and broadcasting the change yields exactly one state,
        // BLUETOOTH_NOT_ENABLED.
        assertEquals(listOf(EVBState.BLUETOOTH_NOT_ENABLED), states)
    }

    @Test
    fun settingsWrittenAreReadBack() {
        unlocked()
        assertEquals(null, call<Boolean> { setMaxCurrent(20, it) })
        assertEquals(null, call<Boolean> { setMinCurrent(8, it) })
        assertEquals(null, call<Boolean> { setServerConfig("wss://ocpp.example.org/cp", it) })
        assertEquals(null, call<Boolean> { setUsesBackend(true, it) })
        assertEquals(null, call<Boolean> { setAPNConfig(EVBApn("internet", "user", "pass"), it) })
        assertEquals(20, call<Int> { getMaxCurrent(it) })
        assertEquals(8, call<Int> { getMinCurrent(it) })
        assertEquals("wss://ocpp.example.org/cp", call<String> { getServerConfig(it) })
        assertEquals(true, call<Boolean> { getUsesBackend(it) })
        // The password is not read back: the APN comes back with name and user only.
        assertEquals(EVBApn("internet", "user"), call<EVBApn> { getAPNConfig(it) })
        // The charger did store it, under evb_APNPass.
        assertEquals("pass", charger.configuration["evb_APNPass"])
    }

    @Test
    fun cardsAddedAreListedRemovedAndBlocked() {
        unlocked()
        assertEquals(true, call<Boolean> { addCardToWhiteList(listOf(EVBCard("04A1"), EVBCard("04B2")), it) })
        assertEquals(listOf(EVBCard("04A1"), EVBCard("04B2")), call<List<EVBCard>> { getCardWhiteList(it) })
        assertEquals(listOf(EVBCard("04B2")), call<List<EVBCard>> { removeCardIdsFromWhiteList(listOf("04A1"), it) })
        assertEquals(true, call<Boolean> { removeCardsFromWhiteList(listOf(EVBCard("04B2")), it) })
        assertEquals(emptyList<EVBCard>(), call<List<EVBCard>> { getCardWhiteList(it) })
        // Add, remove by ids and remove by cards are three list changes, leaving listVersion at 3.
        assertEquals(3, charger.listVersion)
        // Exactly one answer arrives, and it is null.
        assertEquals(listOf(null), answers<Boolean> { setAutoStartMode("04B2", it) })
        assertEquals("04B2", call<String> { getAutoStart(it) })
    }

    @Test
    fun wifiIsScannedJoinedWithItsStatusNotificationsAndForgotten() {
        unlocked()
        val networks = call<List<EVBNetwork>> { scanWifiNetworks(it) } as List<*>
        assertEquals(listOf("HomeNet", "Guest"), networks.map { (it as EVBNetwork).ssid })
        val statuses = answers<EVBNetworkStatus> { setWifi(networks[0] as EVBNetwork, "secret123", it) }
        // setWifi answers several times as the link comes up: two CONNECTING, then CONNECTED.
        assertEquals(listOf(CONNECTING, CONNECTING, CONNECTED), statuses.map { (it as EVBNetworkStatus).connection })
        val status = call<EVBNetworkStatus> { getWifiStatus(it) } as EVBNetworkStatus
        assertEquals("HomeNet" to "192.168.6.85", status.ssid to status.ipAddress)
        assertEquals(null, call<Boolean> { clearWifi(it) })
        assertEquals(DISCONNECTED, (call<EVBNetworkStatus> { getWifiStatus(it) } as EVBNetworkStatus).connection)
    }

    @Test
    fun satellitesAreScannedPairedAndTheChargerReportsItsLinksBootInfoAndUpdates() {
        unlocked()
        val found = call<List<EVBSatellite>> { triggerRFScan(3, it) }
        assertEquals(listOf(EVBSatellite("ChargeBox", "CB2001", -61), EVBSatellite("SmartGrid", "SG3001", -74)), found)
        // Pairing is by the "ChargeBox.CB2001" string, and only that satellite is then listed as
        // paired.
        assertEquals(true, call<Boolean> { pairSatellite("ChargeBox.CB2001", it) })
        assertEquals(listOf(EVBSatellite("ChargeBox", "CB2001", -61)), call<List<EVBSatellite>> { getPairedSatellites(it) })
        // Takes the serial before the name, and answers null.
        assertEquals(null, call<Void> { blinkSatellite("SG3001", "SmartGrid", it) })
        val links = call<EVBConnectionInfo> { triggerConnectionInfo(it) } as EVBConnectionInfo
        assertEquals("none" to true, links.currentConnection to links.wifiConnection.available)
        val bootInfo = call<EVBBootInfo> { getBootInfo(it) } as EVBBootInfo
        assertEquals("Classic" to "1.0.0", bootInfo.model to bootInfo.firmwareVersion)
        assertEquals(true, call<Boolean> { updateFirmware("https://firmware.example.org/v2.bin", it) })
        assertEquals("https://firmware.example.org/v2.bin", charger.firmwareLocation)
        // The charger reboots: the link drops, and it is locked again.
        assertEquals(null, answers<String> { resetDevice(it) }.first())
        assertTrue(events.last() is ConnectionLostState && !charger.unlocked)
    }

    @Test
    fun connectorAndLedSettingsWrittenAreReadBack() {
        unlocked()
        // Its answer is not checked; only the read-back is.
        call<String> { setConnectorKWhMeterAddress(EVBConnectorKWhMeterAddress("KWH42", true), it) }
        assertEquals(listOf(EVBConnectorKWhMeterAddress("KWH42", true)), call<List<EVBConnectorKWhMeterAddress>> { getConnectorKWhMeterAddress(it) })
        assertEquals(true, call<Boolean> { setConnectorPhaseRotation("0.RTS", it) })
        assertEquals("0.RTS", call<String> { getConnectorPhaseRotation(it) })
        assertEquals(true, call<Boolean> { setConnectorCCIDAC(EVBCCIDAC(EVBCCIDAC.ACStatus.ENABLED, "1"), it) })
        assertEquals(EVBCCIDACConfig(true, EVBCCIDAC(EVBCCIDAC.ACStatus.ENABLED, "1")), call<EVBCCIDACConfig> { getConnectorCCIDACConfig(it) })
        call<Boolean> { setConnectorList(true, it) }
        call<Boolean> { setSerialAsConnectorId(true, it) }
        // Boolean settings are kept on the charger as the strings "true".
        assertEquals("true" to "true", charger.configuration["evb_ConnectorList"] to charger.configuration["evb_SerialAsConnectorId"])
        assertEquals(null, call<String> { setLEDsIdleConfiguration("Off", null, null, 40, it) })
        // The two nulls come back as "00:00:00Z" and "23:59:59Z", with the brightness kept as 40.
        assertEquals(EVBLEDIdleConfigurationResponse("Off", "00:00:00Z", "23:59:59Z", 40), call<EVBLEDIdleConfigurationResponse> { getLEDsIdleConfiguration(it) })
    }
}
