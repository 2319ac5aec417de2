package com.sellaza.evboxconfiguration.ble

import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.ble.mappers.BleDeviceMapperKt
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.functions.Function

/**
 * Adapts toEVBDevice so it can be used as an Rx map function.
 */
object ScanResultToDevice : Function<ScanResult, EVBDevice> {
    override fun apply(it: ScanResult): EVBDevice {
        return BleDeviceMapperKt.toEVBDevice(it)
    }
}
