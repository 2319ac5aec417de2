/*
 * Scan predicate that keeps a result whose advertised service UUID list contains either given
 * UUID, or that matches16BitUuid accepts for "A002". A record with no service UUID list falls
 * through to that last check.
 */
package com.sellaza.evboxconfiguration.ble

import android.os.ParcelUuid
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.functions.Predicate

class ScanRecordFilter(private val primaryUuid: ParcelUuid, private val secondaryUuid: ParcelUuid) : Predicate<ScanResult> {
    override fun test(it: ScanResult): Boolean {
        return it.scanRecord.serviceUuids?.contains(primaryUuid) ?: false ||
            it.scanRecord.serviceUuids?.contains(secondaryUuid) ?: false ||
            it.matches16BitUuid("A002")
    }
}
