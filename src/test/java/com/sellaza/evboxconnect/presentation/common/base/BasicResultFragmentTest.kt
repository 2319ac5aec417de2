/*
 * Walks WifiActivity from its first screen to the result screen for the Guest network and back,
 * with connectedCharger() called before the activity is built. click performs a view's click and
 * then runs the main looper for five seconds, so navigation and list loading finish before the
 * next lookup.
 */
package com.sellaza.evboxconnect.presentation.common.base

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.connectedCharger
import java.time.Duration

/** The result screen as the Wi-Fi list opens it to confirm the chosen network. */
@RunWith(RobolectricTestRunner::class)
class BasicResultFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theScreenShowsItsModelAndTheBackButtonGoesBackToTheList() {
        connectedCharger()
        val activity = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        val click = { view: View -> view.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
        // Gives the first screen time to settle before its button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        click(activity.findViewById(R.id.connect_flow_button))
        val list = activity.findViewById<RecyclerView>(R.id.basic_recycler)
        // Picks the list row whose connection_text reads Guest; first throws if no row on screen
        // has that text.
        click((0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.connection_text).text == "Guest" })
        click(activity.findViewById(R.id.basic_recycler_button))
        val navController = Navigation.findNavController(activity, R.id.fragment)
        assertEquals(R.id.basicResultFragment2, navController.currentDestination?.id)
        // Each button is a compound view, and its label is the TextView with id textView inside
        // it.
        val text = { id: Int -> activity.findViewById<View>(id).findViewById<TextView>(R.id.textView).text.toString() }
        // The primary button shows its string upper-cased, the secondary one as written.
        assertEquals(app.getString(R.string.network_confirmation_button).toUpperCase(), text(R.id.connect_flow_button))
        assertEquals(app.getString(R.string.network_confirmation_secondary_button), text(R.id.connect_flow_back_button))

        click(activity.findViewById(R.id.connect_flow_back_button))
        assertEquals(R.id.wifiListFragment, navController.currentDestination?.id)
    }
}
