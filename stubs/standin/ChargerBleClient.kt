/*
 * Stand-in for the Bluetooth LE radio link to the chargers of ChargerStandIn: an RxBleClient of
 * RxAndroidBle whose scan reports the registered chargers' advertisements (parsed by RxAndroidBle)
 * and whose connections carry long writes and notifications to and from them. The host hands it
 * out for RxBleClient.create (under Robolectric: a shadow). The adapter's state is Android's.
 * Members the app does not call throw UnsupportedOperationException.
 */
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.RxBleScanResult
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.polidea.rxandroidble2.internal.util.UUIDUtil
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit

class ChargerBleClient(private val context: Context) : RxBleClient() {

    override fun getBleDevice(macAddress: String): RxBleDevice = ChargerDevice(macAddress)

    /**
     * Unlike RxAndroidBle, this scan ignores scanSettings and scanFilters: each registered charger
     * is emitted once, and the stream never completes by itself.
     */
    override fun scanBleDevices(scanSettings: ScanSettings, vararg scanFilters: ScanFilter): Observable<ScanResult> =
        if (state != State.READY) Observable.error(BleScanException(BleScanException.BLUETOOTH_DISABLED))
        else Observable.create { emitter ->
            ChargerStandIn.later(0) {
                ChargerStandIn.chargers.values.forEach { if (!emitter.isDisposed) emitter.onNext(advertisement(it)) }
            }
        }

    override fun observeStateChanges(): Observable<State> = Observable.create { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = emitter.onNext(state)
        }
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        emitter.setCancellable { context.unregisterReceiver(receiver) }
    }

    override fun getState(): State =
        if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) State.READY else State.BLUETOOTH_NOT_ENABLED

    override fun getBondedDevices(): Set<RxBleDevice> = throw UnsupportedOperationException()

    override fun scanBleDevices(vararg filterServiceUUIDs: UUID): Observable<RxBleScanResult> = throw UnsupportedOperationException()

    override fun getBackgroundScanner(): BackgroundScanner = throw UnsupportedOperationException()

    override fun isScanRuntimePermissionGranted(): Boolean = throw UnsupportedOperationException()

    override fun getRecommendedScanRuntimePermissions(): Array<String> = throw UnsupportedOperationException()

    /** Flags, the service UUID (128-bit classic, or the complete 16-bit list A002 on ESP32), the name. */
    private fun advertisement(charger: ChargerStandIn): ScanResult {
        val service = if (charger.esp32) byteArrayOf(3, 0x03, 0x02, 0xA0.toByte())
        else byteArrayOf(17, 0x07) + ByteBuffer.allocate(16).putLong(CLASSIC_SERVICE.mostSignificantBits)
            .putLong(CLASSIC_SERVICE.leastSignificantBits).array().reversedArray()
        val name = charger.name.toByteArray()
        val record = byteArrayOf(2, 0x01, 0x06) + service + byteArrayOf((name.size + 1).toByte(), 0x09) + name
        return ScanResult(ChargerDevice(charger.macAddress), -60, SystemClock.elapsedRealtimeNanos(),
            ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, UUIDUtil().parseFromBytes(record))
    }

    private class ChargerDevice(private val macAddress: String) : RxBleDevice by unsupported() {

        override fun getName(): String? = ChargerStandIn.chargers[macAddress]?.name

        override fun getMacAddress(): String = macAddress

        /**
         * autoConnect is ignored here, while RxAndroidBle uses it to choose how the link is made.
         */
        override fun establishConnection(autoConnect: Boolean): Observable<RxBleConnection> = Observable.create { emitter ->
            val charger = ChargerStandIn.chargers[macAddress]
            ChargerStandIn.later(0) {
                // The phone's Bluetooth off: no link, as RxAndroidBle reports it.
                if (BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) emitter.tryOnError(BleDisconnectedException.adapterDisabled(macAddress))
                else if (charger == null) emitter.tryOnError(BleDisconnectedException(macAddress, 0))
                else charger.open(emitter, ChargerConnection(charger))
            }
            emitter.setCancellable { ChargerStandIn.later(0) { charger?.close(emitter) } }
        }
    }

    private class ChargerConnection(private val charger: ChargerStandIn) : RxBleConnection by unsupported() {
        private val write = if (charger.esp32) ESP32_WRITE else CLASSIC_CHARACTERISTIC
        private val notify = if (charger.esp32) ESP32_NOTIFY else CLASSIC_CHARACTERISTIC

        /**
         * The timeout is ignored, unlike RxAndroidBle, which fails the discovery when the timeout
         * runs out.
         */
        override fun discoverServices(timeout: Long, timeUnit: TimeUnit): Single<RxBleDeviceServices> {
            val service = BluetoothGattService(if (charger.esp32) ESP32_SERVICE else CLASSIC_SERVICE, 0)
            listOf(write, notify).distinct().forEach {
                service.addCharacteristic(BluetoothGattCharacteristic(it, PROPERTIES, BluetoothGattCharacteristic.PERMISSION_WRITE))
            }
            return Single.just(RxBleDeviceServices(listOf(service)))
        }

        /**
         * setupMode is ignored, and the same notification stream is handed out for every setup.
         */
        override fun setupNotification(
            characteristic: BluetoothGattCharacteristic,
            setupMode: NotificationSetupMode
        ): Observable<Observable<ByteArray>> =
            if (characteristic.uuid != notify) Observable.error(BleCharacteristicNotFoundException(characteristic.uuid))
            else Observable.just(charger.notifications)

        /**
         * Any MTU asked for is granted as is, while with RxAndroidBle the peripheral negotiates it
         * and may grant less.
         */
        override fun requestMtu(mtu: Int): Single<Int> = Single.fromCallable { mtu.also { charger.mtu = it } }

        override fun createNewLongWriteBuilder(): RxBleConnection.LongWriteOperationBuilder = LongWrite()

        /**
         * One ATT write per batch, in order, each taking a connection event (here a millisecond, so
         * that the app's time-stamped message ids stay apart); the charger reads the frames once
         * all are written. A write carries at most MTU - 3 bytes: the rest of a longer batch is lost.
         * Long writes on a charger run one at a time, as RxAndroidBle queues a connection's operations.
         */
        inner class LongWrite : RxBleConnection.LongWriteOperationBuilder by unsupported() {
            private var uuid: UUID? = null
            private var bytes = ByteArray(0)
            private var batch = 20

            override fun setCharacteristicUuid(uuid: UUID) = apply { this.uuid = uuid }

            override fun setBytes(bytes: ByteArray) = apply { this.bytes = bytes }

            override fun setMaxBatchSize(maxBatchSize: Int) = apply { batch = maxBatchSize }

            override fun build(): Observable<ByteArray> =
                if (uuid != write) Observable.error(BleCharacteristicNotFoundException(uuid))
                else Observable.fromCallable {
                    synchronized(charger) {
                        bytes.asList().chunked(batch).forEach {
                            Thread.sleep(1)
                            charger.receive(it.take(charger.mtu - 3).toByteArray())
                        }
                    }
                    bytes
                }.doFinally { charger.answer() }
        }
    }

    companion object {
        private val CLASSIC_SERVICE = UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d701")
        private val CLASSIC_CHARACTERISTIC = UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d703")
        private val ESP32_SERVICE = UUID.fromString("0000A002-0000-1000-8000-00805F9B34FB")
        private val ESP32_WRITE = UUID.fromString("0000C304-0000-1000-8000-00805F9B34FB")
        private val ESP32_NOTIFY = UUID.fromString("0000C305-0000-1000-8000-00805F9B34FB")
        private const val PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY

        private inline fun <reified T> unsupported(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java))
        { _, method, _ -> throw UnsupportedOperationException(method.name) } as T
    }
}
