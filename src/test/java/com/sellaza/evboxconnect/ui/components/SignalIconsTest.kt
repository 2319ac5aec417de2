/*
 * Checks ConnectivityIconMapper and RssiIconMapper at the edges of their bands, as a plain JVM
 * test without Robolectric, since only R ids are compared.
 */
package com.sellaza.evboxconnect.ui.components

import com.sellaza.evboxconnect.R
import org.junit.Assert.assertEquals
import org.junit.Test

class SignalIconsTest {

    /**
     * For the satellite mapper, the stated formula gives the following: 83 is -88.5 dBm (none) and
     * 84 is -88 (one); 115 is -72.5 (one) and 116 is -72 (two); 149 is -55.5 (two) and 150 is -55
     * (three).
     */
    @Test
    fun eachReadingFallsInItsBand() {
        // Pairs on each side of a boundary: -88, -77, -66 and -55 each already belong to the
        // stronger band, and 0 stays at four.
        val bands = listOf(-89, -88, -78, -77, -67, -66, -56, -55, 0)
        assertEquals(
            listOf(R.drawable.ic_wifi_none, R.drawable.ic_wifi_one, R.drawable.ic_wifi_one, R.drawable.ic_wifi_two,
                R.drawable.ic_wifi_two, R.drawable.ic_wifi_three, R.drawable.ic_wifi_three, R.drawable.ic_wifi_four,
                R.drawable.ic_wifi_four),
            bands.map(ConnectivityIconMapper::getWifiIcon)
        )
        // Cell readings follow the same boundaries, with one reading per band.
        assertEquals(
            listOf(R.drawable.ic_cell_none, R.drawable.ic_cell_one, R.drawable.ic_cell_two, R.drawable.ic_cell_three, R.drawable.ic_cell_four),
            listOf(-89, -78, -67, -56, -55).map(ConnectivityIconMapper::getCellIcon)
        )
        // Raw satellite readings are dBm = raw / 2 - 130.
        assertEquals(
            listOf(R.drawable.ic_signal_none, R.drawable.ic_signal_one, R.drawable.ic_signal_one, R.drawable.ic_signal_two,
                R.drawable.ic_signal_two, R.drawable.ic_signal_three),
            listOf(83, 84, 115, 116, 149, 150).map(RssiIconMapper::getRssiIcon)
        )
    }
}
