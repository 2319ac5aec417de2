/*
 * Implements EvbGateway over Bluetooth Low Energy using RxAndroidBle. It scans for matching
 * chargers, opens one shared connection, writes messages built by EVBHelper.writeEvbMessage, and
 * turns notifications into parsed EvbMessage objects. checkDevice must run first, because it
 * stores the connection observable and the ESP32 flag that every later call reads. observeMessages
 * and the three write methods capture connectionObservable at the moment they are called, so a
 * call made earlier stays bound to the error observable. The ESP32 flag selects the characteristic
 * UUIDs, the write batch size, and whether an MTU of 128 is requested.
 */
package com.sellaza.evboxconfiguration.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.os.ParcelUuid
import com.sellaza.evboxconfiguration.DeviceDisconnectedException
import com.sellaza.evboxconfiguration.EVBHelper
import com.sellaza.evboxconfiguration.domain.EvbGateway
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EvbFunction
import com.sellaza.evboxconfiguration.domain.models.OcppBase
import com.sellaza.evboxconfiguration.toEVBMessage
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDeviceServices
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import timber.log.Timber
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.TimeUnit

class BleEvbClient(private val rxBleClient: RxBleClient) : EvbGateway {

    /**
     * Fails with DeviceDisconnectedException until checkDevice replaces it with a real
     * connection.
     */
    private var connectionObservable: Observable<RxBleConnection> = Observable.error(DeviceDisconnectedException())
    /**
     * Set only by checkDevice and read through isEsp32Mode. Because it is a plain field, a later
     * checkDevice for another device changes the UUIDs and batch sizes used by every call made
     * after it.
     */
    private var esp32Enabled: Boolean = false

    override fun fetchDevice(): Observable<EVBDevice> {
        val desiredUuid = ParcelUuid.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d701")
        val desiredServiceData = ParcelUuid.fromString("0000A002-0000-1000-8000-00805F9B34FB")
        // Low-latency scanning with CALLBACK_TYPE_ALL_MATCHES reports every advertisement, so the
        // same charger can be emitted many times. A result passes if it lists either service UUID
        // or passes the "A002" check in ScanRecordFilter, and it is then mapped to an EVBDevice.
        // The scan keeps running until the subscriber disposes it.
        return rxBleClient.scanBleDevices(
            ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()
        )
            .filter(ScanRecordFilter(desiredUuid, desiredServiceData))
            .map(ScanResultToDevice)
    }

    override fun checkDevice(evbDevice: EVBDevice): Observable<Boolean> {
        esp32Enabled = evbDevice.isEsp32
        // establishConnection(false) connects directly rather than in auto-connect mode.
        // ReplayingShare lets observeMessages and the writes share this one connection and replays
        // the latest RxBleConnection to late subscribers. Nothing connects until something
        // subscribes.
        connectionObservable =
            rxBleClient
                .getBleDevice(evbDevice.macAddress)
                .establishConnection(false)
                .compose(ReplayingShare.instance())

        return connectionObservable
            .map {
                if (isEsp32Mode) {
                    // The MTU request is subscribed on its own, so map emits true without waiting
                    // for it, and a failed request is only logged by MtuErrorLogger.
                    it.requestMtu(128).subscribe(MtuSuccessLogger, MtuErrorLogger)
                }
                return@map true
            }
    }

    override fun observeMessages(): Observable<EVBHelper.Companion.EvbMessage> {
        // Each emitted connection leads to a service discovery with a 15 second timeout, followed
        // by a lookup of the mode's notification characteristic. A discovery timeout or a missing
        // characteristic ends the stream with an error. In non-ESP32 mode the same UUID is also
        // the write characteristic, and its write type is set to WRITE_TYPE_DEFAULT before
        // notifications are enabled.
        return connectionObservable
            .flatMap { rxBleConnection: RxBleConnection ->
                return@flatMap rxBleConnection
                    .discoverServices(15, TimeUnit.SECONDS)
                    .toObservable()
                    .flatMap { rxBleDeviceServices: RxBleDeviceServices ->
                        return@flatMap rxBleDeviceServices
                            .getCharacteristic(
                                UUID.fromString(
                                    if (isEsp32Mode) "0000C305-0000-1000-8000-00805F9B34FB"
                                    else "2456e1b9-26e2-8f83-e744-f34f01e9d703"
                                )
                            )
                            .toObservable()
                            .map { notificationCharacteristic: BluetoothGattCharacteristic ->
                                if (!isEsp32Mode) notificationCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                                return@map notificationCharacteristic
                            }
                    }
                    .flatMap(NotificationToMessages(rxBleConnection))
            }
    }

    /**
     * Emits only the messageId of the message it sent, once every batch has been written. Replies
     * come separately through observeMessages.
     */
    override fun executeFunction(evbFunction: EvbFunction): Observable<String> {
        val messageToWrite = evbFunction.toEVBMessage()
        val messageToSend = EVBHelper.writeEvbMessage(messageToWrite)
        val messageToSendAsBytes = messageToSend.toByteArray(Charset.forName("UTF-8"))
        Timber.d("DEBUG: messageToWrite(callEVBFunction): $messageToSend")

        // The long write splits the bytes into batches: 125 in ESP32 mode, which fits the 128-byte
        // MTU requested first (RxAndroidBle queues the request ahead of the writes); otherwise 20,
        // which fits the default 23-byte MTU. An ATT write carries the MTU less 3 bytes.
        return connectionObservable
            .flatMap { rxBleConnection: RxBleConnection ->
                rxBleConnection
                    .createNewLongWriteBuilder()
                    .setCharacteristicUuid(
                        UUID.fromString(
                            if (isEsp32Mode) "0000C304-0000-1000-8000-00805F9B34FB"
                            else "2456e1b9-26e2-8f83-e744-f34f01e9d703"
                        )
                    )
                    .setBytes(messageToSendAsBytes)
                    .setMaxBatchSize(if (isEsp32Mode) 125 else 20)
                    .build()
            }
            .map { _: ByteArray -> messageToWrite.messageId }
    }

    /**
     * Same write path as executeFunction; only the message differs, built from ocppBase and the
     * optional part.
     */
    override fun callOcppFunction(ocppBase: OcppBase, part: EVBHelper.Companion.OcppPart?): Observable<String> {
        val messageToWrite = ocppBase.toEVBMessage(part)
        val messageToSend = EVBHelper.writeEvbMessage(messageToWrite)
        val messageToSendAsBytes = messageToSend.toByteArray(Charset.forName("UTF-8"))
        Timber.d("DEBUG: messageToWrite(callOCPPFunction): $messageToSend ")

        return connectionObservable
            .flatMap { rxBleConnection: RxBleConnection ->
                rxBleConnection
                    .createNewLongWriteBuilder()
                    .setCharacteristicUuid(
                        UUID
                            .fromString(
                                if (isEsp32Mode) "0000C304-0000-1000-8000-00805F9B34FB"
                                else "2456e1b9-26e2-8f83-e744-f34f01e9d703"
                            )
                    )
                    .setBytes(messageToSendAsBytes)
                    .setMaxBatchSize(if (isEsp32Mode) 125 else 20)
                    .build()
            }
            .map { _: ByteArray -> messageToWrite.messageId }
    }

    /**
     * Same write path again, with the message built from ocppBase's name, the raw value and
     * customMessageId.
     */
    override fun callOcppFunctionWithRawObject(ocppBase: OcppBase, value: Any, customMessageId: String?): Observable<String> {
        val messageToWrite = ocppBase.toEVBMessage(ocppBase.name, value, customMessageId)
        // The raw object is sent prefixed with its length in UTF-8 bytes
        val messageToSend = EVBHelper.writeEvbMessage(messageToWrite)
        val messageToSendAsBytes = messageToSend.toByteArray(Charset.forName("UTF-8"))
        Timber.d("DEBUG messageToWrite(callOCPPFunctionWithRawObject): $messageToSend")

        return connectionObservable
            .flatMap { rxBleConnection: RxBleConnection ->
                rxBleConnection
                    .createNewLongWriteBuilder()
                    .setCharacteristicUuid(UUID.fromString(
                        if (isEsp32Mode) "0000C304-0000-1000-8000-00805F9B34FB"
                        else "2456e1b9-26e2-8f83-e744-f34f01e9d703")
                    )
                    .setBytes(messageToSendAsBytes)
                    .setMaxBatchSize(
                        if (isEsp32Mode) 125 else 20
                    )
                    .build()
            }
            .map { _: ByteArray -> messageToWrite.messageId }
    }

    /**
     * Reports the flag set by checkDevice; it stays false until checkDevice has run for an ESP32
     * device.
     */
    val isEsp32Mode: Boolean get() = esp32Enabled
}
