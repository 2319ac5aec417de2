/*
 * Checks the text and start icon that refreshConnectionLabels puts on a TextView for each
 * connection state.
 */
package com.sellaza.evboxconnect.liveData

import android.graphics.drawable.LayerDrawable
import android.widget.TextView
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.connection.ConnectionInfo
import com.sydalio.android.AppLocalizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConnectionLabelsTest {

    @Test
    fun theLabelShowsHowTheChargerIsConnected() {
        val app = RuntimeEnvironment.getApplication()
        if (!AppLocalizer.isLoaded()) AppLocalizer.init(app)
        val label = TextView(app)
        fun show(info: ConnectionInfo?, online: Boolean?): Pair<String, Any?> {
            label.refreshConnectionLabels(info, online)
            val icon = label.compoundDrawables[0]
            // A LayerDrawable is reported by its layer count, any other icon by the resource id
            // Robolectric records for it, and a missing icon as null.
            val shown: Any? = if (icon is LayerDrawable) "layers ${icon.numberOfLayers}" else icon?.let { shadowOf(it).createdFromResId }
            return label.text.toString() to shown
        }
        fun cell(sim: Boolean, lastOnline: Int) = ConnectionInfo("Cellular", null, null, false, null, true, sim, lastOnline, -60)
        fun wifi(ssid: String?, lastOnline: Int) = ConnectionInfo("Wi-Fi", ssid, -50, true, lastOnline, false, false, null)

        // online set to false overrides everything else: the label reads Offline and has no icon.
        assertEquals("Offline" to null, show(wifi("Home", 10), false))
        assertEquals("Cellular" to R.drawable.ic_cell_three, show(cell(true, 10), true))
        // The same cellular info with lastOnline 300 instead of 10 gets a two-layer icon instead
        // of the plain one.
        assertEquals("Cellular" to "layers 2", show(cell(true, 300), true))
        assertEquals("No SIM card" to R.drawable.ic_cell_none, show(cell(false, 10), true))
        // For Wi-Fi, lastOnline 299 keeps the plain icon and 300 switches to the layered one.
        assertEquals("Home" to R.drawable.ic_wifi_four, show(wifi("Home", 299), true))
        assertEquals("Home" to "layers 2", show(wifi("Home", 300), true))
        assertEquals("No Wi-Fi network" to R.drawable.ic_wifi_none, show(wifi(null, 10), true))
        assertEquals("No Wi-Fi network" to R.drawable.ic_wifi_none, show(null, true))
        // After all these calls the end drawable is still null.
        assertNull(label.compoundDrawables[2])
    }
}
