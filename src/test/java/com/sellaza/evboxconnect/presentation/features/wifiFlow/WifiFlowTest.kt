/*
 * Runs WifiActivity under Robolectric against a ChargerStandIn charger registered in setUp. Before
 * each test, setUp reproduces the state the connect flow hands over: the app's Koin EVBClient is
 * connected to the scanned charger, and the Koin CurrentDevice holds it with code 123456 as its
 * authorization. Each test may first change the charger's fields, then calls open() and walks the
 * onboarding, network list, password and result screens through the nav host at R.id.fragment. It
 * checks the texts shown and the charger's joinedNetwork. A second open() builds a new activity,
 * which reads the network status from the charger again.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ChargerStandIn
import standin.scannedCharger
import java.time.Duration

/**
 * The Wi-Fi flow as the charger settings open it, on an unlocked charger stand-in that has a
 * secured network (HomeNet, password secret123) and an open one (Guest) in range.
 */
@RunWith(RobolectricTestRunner::class)
class WifiFlowTest {

    /**
     * Tests set its securityCode, unlocked, joinedNetwork and wifiStatus before open() to steer
     * what the app reads.
     */
    private lateinit var charger: ChargerStandIn
    /**
     * Assigned only by open(), so each test calls it before any helper that reads the activity.
     */
    private lateinit var activity: WifiActivity

    @Before
    fun setUp() {
        // Clears chargers left by earlier tests, so the list holds only EVB-0001.
        ChargerStandIn.chargers.clear()
        charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        // The app's own client and current charger, as its graph hands them to the Wi-Fi flow.
        val client = GlobalContext.get().get<EVBClient>()
        val currentDevice = GlobalContext.get().get<CurrentDevice>()
        // The connect flow leaves the charger found, made current, connected and unlocked.
        val found = scannedCharger(client)
        // The current device is set first and then given the found charger; the code is recorded
        // only once authorize answers.
        currentDevice.setAuthorizedDevice(AuthorizedDevice())
        currentDevice.getAuthorizedDevice()?.evbDevice = found
        // The idle lets the connection finish before authorize is sent.
        client.connect(found)
        idle()
        found.authorize("123456", object : EVBDevice.EVBCallback<Boolean> {
            override fun onResponse(value: Boolean?) { currentDevice.getAuthorizedDevice()?.authorization = "123456" }
            // Rethrows, so a failed authorize fails the test in setUp.
            override fun onError(throwable: Throwable) = throw throwable
        })
        idle()
    }

    /**
     * Advances the main looper clock in one step, with no real-time pause for other threads.
     */
    private fun idle(seconds: Long = 5) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun open() {
        // Builds a new activity on each call; the idle lets its first status read from the charger
        // finish.
        activity = Robolectric.buildActivity(WifiActivity::class.java).setup().get()
        idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun destination() = Navigation.findNavController(activity, R.id.fragment).currentDestination!!.id

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The rows of the network list: their titles, and whether each shows the lock. */
    private fun rows(): List<Pair<String, Boolean>> {
        val list = activity.findViewById<RecyclerView>(R.id.basic_recycler)
        // Only attached rows are read; the lock counts as shown only when its image is VISIBLE.
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.connection_text).text.toString() to
                (it.findViewById<View>(R.id.connection_item_image_bottom_end).visibility == View.VISIBLE)
        }
    }

    private fun pick(ssid: String) {
        // From the onboarding, this button opens the network list.
        click(R.id.connect_flow_button)
        assertEquals(R.id.wifiListFragment, destination())
        val list = activity.findViewById<RecyclerView>(R.id.basic_recycler)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.connection_text).text == ssid }.performClick()
        idle()
        // Confirms the chosen network, and the result screen then names it.
        click(R.id.basic_recycler_button)
        assertEquals(R.id.basicResultFragment2, destination())
        assertTrue(text(R.id.connect_flow_title).contains(ssid))
        // Continues to the password screen for a secured network, or straight to the result for an
        // open one.
        click(R.id.connect_flow_button)
    }

    private fun enterPassword(password: String) {
        // Fails early if pick() did not reach the password screen.
        assertEquals(R.id.wifiAuthorisationFragment, destination())
        activity.findViewById<EditText>(R.id.securitycode_input).setText(password)
        click(R.id.security_button)
    }

    @Test
    fun theOnboardingShowsNoNetwork() {
        open()
        assertEquals(R.id.wifiOnboardingFragment, destination())
        assertEquals("No Wi-Fi network", text(R.id.subtitle_text))
        // With no network joined, the onboarding hides its remove button.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.connect_flow_back_button).visibility)
    }

    @Test
    fun aChargerThatNoLongerTakesItsCodeEndsTheStatusReadAsUnauthorized() {
        // The charger now expects another code and is locked, so the 123456 recorded in setUp no
        // longer unlocks it.
        charger.securityCode = "654321"
        charger.unlocked = false
        open()
        // The status read fails, and the view model reports it as UnauthorizedFailure.
        assertEquals(BaseViewModel.UnauthorizedFailure, activity.getViewModel<WifiViewModel>().failureLiveData.value)
    }

    @Test
    fun aScanListsTheChargersNetworks() {
        open()
        click(R.id.connect_flow_button)
        assertEquals(R.id.wifiListFragment, destination())
        // HomeNet has a password and shows the lock; Guest is open and shows none.
        assertEquals(listOf("HomeNet" to true, "Guest" to false), rows())
    }

    @Test
    fun aWrongPasswordEndsOnTheWrongPasswordResult() {
        open()
        pick("HomeNet")
        enterPassword("wrong")
        assertEquals(R.id.wifiResultFragment, destination())
        assertEquals("Wrong password", text(R.id.connect_flow_title))
        // The result button leads back to the password field for another try.
        click(R.id.connect_flow_button)
        assertEquals(R.id.wifiAuthorisationFragment, destination())
        // A fresh activity confirms that nothing was joined.
        open()
        assertEquals("No Wi-Fi network", text(R.id.subtitle_text))
    }

    @Test
    fun theRightPasswordConnectsAndTheOnboardingThenShowsTheNetwork() {
        open()
        pick("HomeNet")
        enterPassword("secret123")
        assertEquals(R.id.wifiResultFragment, destination())
        assertEquals("The charger is connected to Wi-Fi", text(R.id.connect_flow_title))
        click(R.id.connect_flow_button)
        // After a connection, the result button closes the activity.
        assertTrue(activity.isFinishing)
        assertEquals("HomeNet", charger.joinedNetwork?.ssid)
        open()
        assertEquals("HomeNet", text(R.id.subtitle_text))
    }

    @Test
    fun removeClearsTheStoredNetwork() {
        // The charger starts with HomeNet joined and wifiStatus "7", under which the onboarding
        // shows HomeNet.
        charger.joinedNetwork = charger.networks.first()
        charger.wifiStatus = "7"
        open()
        assertEquals("HomeNet", text(R.id.subtitle_text))
        // The back button on the onboarding removes the network from the charger.
        click(R.id.connect_flow_back_button)
        assertEquals("No Wi-Fi network", text(R.id.subtitle_text))
        assertEquals(null, charger.joinedNetwork)
    }

    @Test
    fun anOpenNetworkConnectsWithoutAPassword() {
        open()
        // An open network skips the password screen.
        pick("Guest")
        assertEquals(R.id.wifiResultFragment, destination())
        assertEquals("The charger is connected to Wi-Fi", text(R.id.connect_flow_title))
        assertEquals("Guest", charger.joinedNetwork?.ssid)
    }
}
