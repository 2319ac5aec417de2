/*
 * Checks whether a scan result advertises a given 16-bit service UUID. The raw scan record is
 * split into AD structures (length byte, type byte, data), the first type-3 structure is taken,
 * and its data bytes are written as uppercase hex in reverse order before being compared with the
 * expected string.
 */
@file:JvmName("ScanUuidMatcherKt")

package com.sellaza.evboxconfiguration.ble

import com.polidea.rxandroidble2.scan.ScanResult
import java.util.Locale

fun ScanResult.matches16BitUuid(uuid16bit: String): Boolean {
    val hex = scanRecord.bytes
    // AD type 3: complete list of 16-bit service UUIDs
    val uuid = parseAdStructures(hex).firstOrNull { it.type.toInt() == 3 }?.data ?: return false
    // Reversing undoes the little-endian byte order, so data [0x0F, 0x18] gives "180F". The
    // comparison is case-sensitive, and a list holding two UUIDs gives eight characters, which
    // never equals a four-character argument.
    return buildString {
        for (i in uuid.size - 1 downTo 0) {
            append(String.format("%02x", uuid[i]).toUpperCase(Locale.ROOT))
        }
    } == uuid16bit
}

private fun parseAdStructures(bytes: ByteArray): List<BleDetail> {
    var currentPosition = 0
    val ret = mutableListOf<BleDetail>()
    while (currentPosition < bytes.size) {
        val length = bytes[currentPosition++]
        val structureLength = length.toInt() and 0xFF
        // Parsing stops at a zero length byte or at a structure that would run past the end of the
        // record.
        if (structureLength == 0 || currentPosition + structureLength > bytes.size) {
            break
        }

        val type = bytes[currentPosition]
        if (type.toInt() == 0) {
            break
        }

        // the length byte counts the type byte plus the data
        val data = bytes.copyOfRange(currentPosition + 1, currentPosition + structureLength)
        val bleAdStructureItem = BleDetail(type.toInt(), length.toInt(), data)

        ret += bleAdStructureItem

        // skip to next
        currentPosition += structureLength
    }
    return ret
}
