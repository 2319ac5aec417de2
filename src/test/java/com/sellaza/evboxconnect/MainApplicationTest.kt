/*
 * Starts the app as its host does and checks what MainApplication sets up. Every view model
 * resolves from the Koin graph, and the welcome screen shows once and then hands on to
 * BTConnectActivity. It also checks that the process lifecycle connects the current charger in the
 * foreground and disconnects it in the background.
 */
package com.sellaza.evboxconnect

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.presentation.features.barcode.CameraViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectActivity
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.welcome.WelcomeActivity
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ChargerStandIn
import standin.scannedCharger
import java.time.Duration

/** The app as its host starts it: MainApplication, then the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {

    /**
     * The global Koin graph, started by MainApplication before any test runs.
     */
    private val koin = GlobalContext.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /**
     * Creates, starts and resumes the activity, then idles so its startup work completes.
     */
    private fun launch(): WelcomeActivity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get().also { idle() }

    @Test
    fun theStartBuildsTheGraphAndTheFirstRunShowsTheWelcomeScreenOnce() {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        // Each view model resolves with all it needs: the data side, the client, the shared streams.
        koin.get<BTConnectViewModel>(); koin.get<ChargerDetailViewModel>(); koin.get<WifiViewModel>(); koin.get<CameraViewModel>()

        val first = launch()
        // On the first run nothing starts until the user taps next.
        assertNull(shadowOf(first).nextStartedActivity)
        first.findViewById<android.view.View>(R.id.welcome_next).performClick()
        idle()
        assertEquals(BTConnectActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // A second launch goes straight on to BTConnectActivity and finishes itself, so the
        // welcome is not shown again.
        val next = launch()
        assertEquals(BTConnectActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
        assertTrue(next.isFinishing)
    }

    @Test
    fun theCurrentChargerIsConnectedInTheForegroundAndDisconnectedInTheBackground() {
        ChargerStandIn.chargers.clear()
        val charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        val client = koin.get<EVBClient>()
        val found = scannedCharger(client)
        // Makes the scanned charger, with its code, the current device the lifecycle handling acts
        // on.
        koin.get<CurrentDevice>().setAuthorizedDevice(AuthorizedDevice("123456", found, null))

        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Stopping first moves the process to CREATED, so the following ON_START is a real move to
        // the foreground.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        idle()
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        idle()
        assertTrue(charger.connected)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        idle()
        // Going to the background again drops the link.
        assertTrue(!charger.connected)
    }
}
