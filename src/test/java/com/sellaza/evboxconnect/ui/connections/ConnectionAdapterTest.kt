/*
 * Checks ConnectionAdapter in a RecyclerView with two rows. A click on the inactive row is
 * ignored. A click on the active row reaches the listener with its id and marks the row selected,
 * as seen through findSelectedItem, the selected marker, the background and the text's selected
 * state.
 */
package com.sellaza.evboxconnect.ui.connections

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconnect.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConnectionAdapterTest {

    @Test
    fun clickingAnActiveRowSelectsItAndTellsTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicked = mutableListOf<String>()
        val adapter = ConnectionAdapter<String>(activity) { clicked += it.id }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)
        // Only the id, the Charger label and the active flag differ between the rows.
        fun row(id: String, active: Boolean) =
            ConnectionAdapter.ItemViewModel(id, "Charger $id", null, active, false, true, R.drawable.ic_wifi_four, true, null, null, id)
        adapter.setItems(listOf(row("a", true), row("b", false)))
        // Lets the RecyclerView lay out both rows, so their view holders exist.
        ShadowLooper.idleMainLooper()
        // A child id of 0 returns the row view itself; the !! fails the test if the row is not
        // laid out.
        fun view(position: Int, id: Int = 0): View = list.findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById(id) }

        // The inactive row is clicked first, so the single listener entry shows that it was
        // ignored.
        view(1).performClick()
        view(0).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("a"), clicked)
        assertEquals("a", adapter.findSelectedItem()?.id)
        assertEquals(View.VISIBLE, view(0, R.id.connection_item_selected).visibility)
        // The unselected row keeps its marker INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(1, R.id.connection_item_selected).visibility)
        // The selected row's background is a ColorDrawable in elvi_blue_20.
        assertEquals(activity.getColor(R.color.elvi_blue_20), (view(0).background as ColorDrawable).color)
        assertEquals(true, view(0, R.id.connection_text).isSelected)
    }
}
