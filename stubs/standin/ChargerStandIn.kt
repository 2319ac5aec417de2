/*
 * Stand-in for the EV charger, a device that cannot be had here: a plain one, written from what the
 * app's charger library sends and parses (com.sellaza.evboxconfiguration), not from any firmware.
 * It sits under RxAndroidBle's RxBleClient (ChargerBleClient) so that the library's own BLE code
 * runs. It keeps its state (configuration keys, whitelist, Wi-Fi, satellites, LEDs) and answers
 * each framed message from that state and from what the app sent; before the security code is
 * given it refuses everything but blinking and unlocking. Hosts and tests set chargers up with
 * ChargerStandIn.add(name, mac, code, esp32).
 */
package standin

import android.os.Handler
import android.os.Looper
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * Plays the charger's side of the BLE link: receive buffers each written chunk, then answer runs
 * on the main looper and cuts out each complete frame, which is a decimal byte count followed by
 * that many bytes starting at the first '['. handle then dispatches each frame by its OCPP action
 * to the helpers that read or change the charger's state. Replies and the charger's own
 * DataTransfer pushes both go through send, which prefixes the byte count and splits the result
 * into notifications on the shared subject, but only while open has set a link. Delayed events are
 * posted with later, so tests must let the main looper run; these include the Wi-Fi scan result,
 * the join outcome, the RF scan and the reboot after Reset. Unlocking lasts until evbBTDisconnect,
 * close or reboot clears it, and reboot also ends the open connection with a disconnect error.
 */
class ChargerStandIn(val name: String, val macAddress: String, var securityCode: String, val esp32: Boolean) {

    class WifiNetwork(val ssid: String, val bssid: String, val channel: Int, val rssi: Int, val password: String?)

    class Satellite(val type: String, val serial: String, val rssi: Int)

    /** Keys that GetConfiguration reads and ChangeConfiguration writes, with the charger's defaults. */
    val configuration = linkedMapOf(
        "evb_MaximumStationCurrent" to "320", "evb_MinimumChargeCurrent" to "60",
        "evb_ServerURL" to "", "evb_UseBackend" to "false",
        "evb_APNName" to "", "evb_APNUser" to "", "evb_APNPass" to "",
        "evb_AutoStart" to "", "LocalAuthListEnabled" to "false", "evb_RFModules" to "",
        "evb_ConnectorKWhMeterAddress" to "KWH1001.0", "ConnectorPhaseRotation" to "0.RST",
        "evb_ConnectorCcidAC" to "1.0", "evb_ConnectorList" to "false", "evb_SerialAsConnectorId" to "false"
    )
    val readOnly = linkedMapOf(
        "evb_BootInfo" to "StandIn,${if (esp32) "ESP32" else "Classic"},$name,PCB${macAddress.replace(":", "")},1.0.0",
        "evb_ConnectorCcid" to "CCID V2 Trip EU"
    )
    /** The local authorization list: idTag to status (Accepted or Blocked), and its version. */
    val cards = linkedMapOf<String, String>()
    var listVersion = 0
    /** The networks and satellites in the charger's range. */
    val networks = mutableListOf(WifiNetwork("HomeNet", "24:0a:64:11:22:33", 6, -48, "secret123"),
        WifiNetwork("Guest", "24:0a:64:11:22:34", 11, -71, null))
    val satellites = mutableListOf(Satellite("ChargeBox", "CB2001", -61), Satellite("SmartGrid", "SG3001", -74))
    var joinedNetwork: WifiNetwork? = null
    var wifiStatus = "0"
    var ledIdle = "On,00:00:00Z,23:59:59Z,100"
    var firmwareLocation: String? = null
    var blinks = 0
    var unlocked = false

    private val input = ByteArrayOutputStream()
    private var vendorId = ""
    private var link: ObservableEmitter<RxBleConnection>? = null
    val connected get() = link != null
    internal var mtu = 23
    internal val notifications = PublishSubject.create<ByteArray>()

    internal fun open(emitter: ObservableEmitter<RxBleConnection>, connection: RxBleConnection) {
        link = emitter
        mtu = 23
        emitter.onNext(connection)
    }

    internal fun close(emitter: ObservableEmitter<RxBleConnection>) {
        if (link === emitter) link = null
        unlocked = false
    }

    /** One ATT write; frames are cut from the bytes once the long write is done (answer). */
    internal fun receive(bytes: ByteArray) = synchronized(input) { input.write(bytes) }

    internal fun answer() = later(0) {
        while (true) handle(takeFrame() ?: break)
    }

    private fun takeFrame(): String? = synchronized(input) {
        val bytes = input.toByteArray()
        val start = bytes.indexOf('['.code.toByte())
        if (start <= 0 || bytes.size < start + String(bytes, 0, start).toInt()) return null
        val end = start + String(bytes, 0, start).toInt()
        input.reset()
        input.write(bytes, end, bytes.size - end)
        String(bytes, start, end - start, Charsets.UTF_8)
    }

    private fun handle(frame: String) {
        val (type, id) = Regex("^\\[(\\d+),\"([^\"]*)\"").find(frame)!!.destructured
        // The app's answer to a charger push is no JSON array; it is acknowledged by its id.
        if (type != "2") {
            send("[3,\"$id\",{\"status\":\"Accepted\"}]")
            return
        }
        val call = JSONArray(frame)
        val action = call.getString(2)
        val payload = call.getJSONObject(3)
        val messageId = payload.optString("messageId")
        if (action == "DataTransfer") vendorId = payload.optString("vendorId")
        when {
            !unlocked && action == "DataTransfer" && messageId != "evbBTShow" && messageId != "evbBTConnect" ->
                result(id, JSONObject().put("status", "Rejected"))
            !unlocked && action != "DataTransfer" -> send("[4,\"$id\",\"SecurityError\",\"Security code not given\",{}]")
            action == "DataTransfer" -> dataTransfer(id, messageId, payload.optString("data"))
            action == "GetConfiguration" -> result(id, getConfiguration(payload.optJSONArray("key")))
            action == "ChangeConfiguration" ->
                changeConfiguration(id, payload.getString("key"), payload.optString("value"))
            action == "GetLocalListVersion" -> result(id, JSONObject().put("listVersion", listVersion))
            action == "SendLocalList" -> result(id, JSONObject().put("status", sendLocalList(payload)))
            action == "UpdateFirmware" -> {
                firmwareLocation = payload.getString("location")
                result(id, JSONObject())
            }
            action == "Reset" -> {
                result(id, JSONObject().put("status", "Accepted"))
                later(500) { reboot() }
            }
            else -> send("[4,\"$id\",\"NotImplemented\",\"$action\",{}]")
        }
    }

    private fun dataTransfer(id: String, messageId: String, data: String) {
        val accepted: (String?) -> Unit = { result(id, JSONObject().put("status", "Accepted").put("data", it)) }
        when (messageId) {
            "evbBTShow" -> accepted(null).also { blinks++ }
            "evbBTConnect" -> if (data.substringAfter(",") == securityCode) accepted(null).also { unlocked = true }
                else result(id, JSONObject().put("status", "Rejected"))
            "evbBTDisconnect" -> accepted(null).also { unlocked = false }
            "evbWifiScan" -> {
                // The scan is acknowledged at once; its result follows under the same id.
                accepted(null)
                later(2000) {
                    accepted(networks.joinToString(",", "[", "]") {
                        val security = if (it.password == null) "" else "WPA2,PSK"
                        val cipher = if (it.password == null) "" else "AES CCMP"
                        "{${it.ssid},${it.bssid},${it.channel},Infrastructure,${it.rssi},[$security],[$cipher],[$cipher]}"
                    })
                }
            }
            "evbWifiSet" -> joinWifi(data, accepted)
            "evbWifiStatusGet" -> accepted(wifiStatusText())
            "evbWifiClear" -> accepted(null).also { joinedNetwork = null; wifiStatus = "0" }
            "evbWhiteListGet" -> accepted(cards.filterValues { it == "Accepted" }.keys.joinToString(",") { "{$it,}" })
            "evbLEDsIdleGet" -> accepted(ledIdle)
            "evbLEDsIdleSet" -> accepted(null).also { ledIdle = data }
            else -> result(id, JSONObject().put("status", "UnknownMessageId"))
        }
    }

    /** Data: ssid,bssid,{type,wepKeys,psk,eapPassword,eapUser,eapDomain},ipv4,ipv6. */
    private fun joinWifi(data: String, accepted: (String?) -> Unit) {
        val (ssid, _, authentication) = Regex("^([^,]*),([^,]*),\\{([^}]*)\\}").find(data)!!.destructured
        val network = networks.find { it.ssid == ssid }
        val password = authentication.split(",").getOrElse(2) { "" }
        joinedNetwork = network
        wifiStatus = "6"
        accepted(wifiStatusText())
        later(1000) { push("evbWifiStatusNotification", wifiStatusText()) }
        later(2000) {
            wifiStatus = when {
                network == null -> "0"
                network.password == null || network.password == password -> "7"
                else -> "4"
            }
            push("evbWifiStatusNotification", wifiStatusText())
            // A join that failed leaves the charger on no network.
            if (wifiStatus == "4") joinedNetwork = null
        }
    }

    /** status,ssid,bssid,channel,rssi,ip,subnet,gateway,dns1,dns2,ipv6 */
    private fun wifiStatusText(): String {
        val network = joinedNetwork ?: return "$wifiStatus,,,,,,,,,,"
        val subnet = "192.168.${network.channel}"
        val address = if (wifiStatus != "7") ",,,," else
            "$subnet.${macAddress.takeLast(2).toInt(16)},255.255.255.0,$subnet.1,$subnet.1,"
        return "$wifiStatus,${network.ssid},${network.bssid},${network.channel},${network.rssi},$address,"
    }

    private fun getConfiguration(keys: JSONArray?): JSONObject {
        val values = configuration + readOnly
        // OCPP: without a list of keys every key is reported.
        val asked = keys?.let { list -> List(list.length()) { list.getString(it) } } ?: values.keys.toList()
        val known = JSONArray()
        val unknown = JSONArray()
        asked.forEach { key ->
            values[key]?.let { known.put(JSONObject().put("key", key).put("readonly", key in readOnly).put("value", it)) }
                ?: unknown.put(key)
        }
        return JSONObject().put("configurationKey", known).apply { if (unknown.length() > 0) put("unknownKey", unknown) }
    }

    private fun changeConfiguration(id: String, key: String, value: String) {
        val arguments = value.split(",")
        val status = when {
            key == "evb_Trigger" && arguments[0] == "RFScan" -> "Accepted".also {
                later(arguments[1].toLong() * 1000) {
                    push("evbRFScan", satellites.joinToString(",") { "{${it.type},${it.serial},${it.rssi}}" })
                }
            }
            key == "evb_Trigger" && value == "ConnectionInfo" -> "Accepted".also { later(1000) { push("evbConnectionInfo", connectionInfo()) } }
            key == "evb_Trigger" && arguments[0] == "RFShow" ->
                if (satellites.any { it.serial == arguments.getOrNull(2) }) "Accepted" else "Rejected"
            key == "evb_RFModules" -> pairSatellites(value)
            key in configuration -> "Accepted".also { configuration[key] = value }
            key in readOnly -> "Rejected"
            else -> "NotSupported"
        }
        result(id, JSONObject().put("status", status))
    }

    /** Value: the whole paired list, type.serial[,type.serial...]; read back with each rssi. */
    private fun pairSatellites(value: String): String {
        val paired = value.split(",").filter { it.isNotBlank() }.map { entry ->
            satellites.find { "${it.type}.${it.serial}" == entry.trim() } ?: return "Rejected"
        }
        configuration["evb_RFModules"] = paired.joinToString(",") { "${it.type}.${it.serial}.${it.rssi}" }
        return "Accepted"
    }

    /** current,{available,configured,network,rssi,lastOnline},{available,sim,configured,network,rssi,lastOnline} */
    private fun connectionInfo(): String {
        val online = wifiStatus == "7"
        val wifi = "1,${if (joinedNetwork != null) 1 else 0},${if (online) 1 else 0},${joinedNetwork?.rssi ?: ""},${if (online) 0 else ""}"
        return "${if (online) "Wi-Fi" else "none"},{$wifi},{0,0,${if (configuration["evb_APNName"].isNullOrEmpty()) 0 else 1},0,0,}"
    }

    private fun sendLocalList(payload: JSONObject): String {
        val version = payload.getInt("listVersion")
        if (version <= listVersion) return "VersionMismatch"
        if (payload.getString("updateType") == "Full") cards.clear()
        val list = payload.getJSONArray("localAuthorizationList")
        for (i in 0 until list.length()) {
            val entry = list.getJSONObject(i)
            cards[entry.getString("idTag")] = entry.getJSONObject("idTagInfo").getString("status")
        }
        listVersion = version
        return "Accepted"
    }

    private fun reboot() {
        unlocked = false
        link?.tryOnError(BleDisconnectedException(macAddress, 0))
        link = null
    }

    private fun result(id: String, payload: JSONObject) = send("[3,\"$id\",$payload]")

    /** A message the charger starts, as an OCPP DataTransfer call. */
    private fun push(messageId: String, data: String) = send("[2,\"${UUID.randomUUID()}\",\"DataTransfer\"," +
        "${JSONObject().put("vendorId", vendorId).put("messageId", messageId).put("data", data)}]")

    /** Length-prefixed frame in notifications of at most MTU - 3 bytes, each frame starting a new one. */
    private fun send(message: String) = later(0) {
        val frame = "${message.toByteArray().size}$message".toByteArray()
        if (link != null) frame.asList().chunked(mtu - 3).forEach { notifications.onNext(it.toByteArray()) }
    }

    companion object {
        val chargers = linkedMapOf<String, ChargerStandIn>()

        fun add(name: String, macAddress: String, securityCode: String, esp32: Boolean = false) =
            ChargerStandIn(name, macAddress, securityCode, esp32).also { chargers[macAddress] = it }

        internal fun later(millis: Long, action: () -> Unit) = Handler(Looper.getMainLooper()).postDelayed(action, millis)
    }
}
