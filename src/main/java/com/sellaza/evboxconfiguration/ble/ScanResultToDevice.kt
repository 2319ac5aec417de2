package com.sellaza.evboxconfiguration.ble

import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.ble.mapper.toEVB
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.functions.Function

/**
 * Adapts toEVB so it can be used as an Rx map function.
 */
object ScanResultToDevice : Function<ScanResult, EVBDevice> {
    override fun apply(it: ScanResult): EVBDevice {
        return it.toEVB()
    }
}
