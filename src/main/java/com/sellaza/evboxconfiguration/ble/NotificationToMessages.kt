/*
 * Turns one notification characteristic into a stream of parsed EvbMessage objects. Notifications
 * are enabled with QUICK_SETUP, flattened into byte arrays, and folded by MessageAccumulator into
 * one ReceivedMessages. They are then filtered to complete messages, reduced to text and parsed.
 * Each apply call starts from a fresh ReceivedMessages, so the partial state lives only as long as
 * that subscription.
 */
package com.sellaza.evboxconfiguration.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.sellaza.evboxconfiguration.EVBHelper
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Observable
import io.reactivex.functions.Function

class NotificationToMessages(private val rxBleConnection: RxBleConnection) :
    Function<BluetoothGattCharacteristic, Observable<EVBHelper.Companion.EvbMessage>> {
    override fun apply(notificationCharacteristic: BluetoothGattCharacteristic): Observable<EVBHelper.Companion.EvbMessage> {
        return rxBleConnection
            .setupNotification(notificationCharacteristic, NotificationSetupMode.QUICK_SETUP)
            .flatMap(ByteStreamPassThrough)
            .scan(ReceivedMessages(), MessageAccumulator)
            .filter(CompleteMessageFilter)
            .map(MessageBodyExtractor)
            .map(MessageParser)
    }
}
