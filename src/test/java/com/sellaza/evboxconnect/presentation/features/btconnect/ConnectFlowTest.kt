/*
 * Drives the Bluetooth connect flow end to end under Robolectric by clicking real views and
 * reading the navigation controller's current destination after each step. Each test starts from
 * an empty database and an empty ChargerStandIn registry, with location and nearby-device
 * permissions granted, so a test that wants a refusal has to deny them itself. The helpers share
 * one mutable activity field: launch replaces it, next launches whatever that activity started
 * last, and settle has to follow every action so posted main-thread work and background threads
 * can run. Tests then check the destination, the text on screen, what the charger object recorded
 * (connected, unlocked, blinks) or which activity was started.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconfiguration.app.client.EvbDeviceClient
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.common.await
import com.sellaza.evboxconnect.domain.devices.update.GetAuthorizedDevicesUseCase
import com.sellaza.evboxconnect.domain.features.devices.usecases.StoreDevice
import com.sellaza.evboxconnect.domain.common.freshDatabase
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ChargerStandIn
import java.time.Duration

/**
 * The connect flow as a user goes through it, from the app's first start, against the charger
 * stand-in: the app's own application, DI graph, database and charger library.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectFlowTest {

    /**
     * The Robolectric application; its shadow grants and denies permissions, and its package
     * manager supplies the launch intent.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The screen every helper acts on; launch and next overwrite it, and the location test
     * restores it by hand.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Without this, chargers stored by an earlier test would open the cached list instead of
        // the start screen.
        freshDatabase()
        // Only chargers that a test adds are in reach, so the scan results and single() on the
        // rows stay predictable.
        ChargerStandIn.chargers.clear()
        // All four permissions are granted so the flow reaches the scan without a permission
        // request; tests that need a refusal deny some of them afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** Lets the main thread and the work started on other threads (database, timers) run. */
    private fun settle(seconds: Long = 2) {
        // Runs seconds * 10 rounds. For example, settle(2) is 20 rounds, which advance the paused
        // main looper's clock by 2 s so delayed posts and timers fire, and sleep about 2 s of real
        // time so the database and Bluetooth threads can post their answers.
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }

    /**
     * Builds the activity named in the intent's component and runs it through create, start and
     * resume; an intent without an explicit component throws on the !!.
     */
    private fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
    }

    /** The app's start: the welcome screen, which goes on to the connect flow. */
    private fun start() = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each call launches the next
     * activity started, and the call throws once the queue is empty.
     */
    private fun next() = launch(shadowOf(activity).nextStartedActivity)

    /**
     * Only works on activities that host a NavHost with the id R.id.fragment; the !! throws before
     * a graph is set.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.fragment).currentDestination!!.id

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int, seconds: Long = 2) {
        activity.findViewById<View>(id).performClick()
        settle(seconds)
    }

    /**
     * Only the children that are attached now; with one charger added, single() throws if the list
     * shows no row or more than one.
     */
    private fun rows(): List<View> = activity.findViewById<RecyclerView>(R.id.basic_recycler)
        .let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun firstRunPairsAChargerWithItsCode() {
        // The code "123456" is what the charger accepts, so the first entry, "000000", is refused
        // and the second is accepted.
        ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        start()
        click(R.id.welcome_next)
        next()
        assertEquals(R.id.startConfigurationFragment, destination())
        // The scan runs on timers, so this click settles 10 s instead of 2 s before the charger
        // list is read.
        click(R.id.connect_flow_button, 10)
        assertEquals(R.id.chargerListFragment, destination())
        rows().single().performClick()
        settle()
        click(R.id.basic_recycler_button)
        assertEquals(R.id.chargerListResult, destination())
        click(R.id.connect_flow_button)
        assertEquals(R.id.securityCodeFragment, destination())
        // The confirm button stays disabled until a code has been typed.
        assertEquals(false, activity.findViewById<View>(R.id.security_button).isEnabled)
        activity.findViewById<EditText>(R.id.securitycode_input).setText("000000")
        click(R.id.security_button)
        assertEquals(R.id.securityCodeResult, destination())
        assertEquals("Wrong security code", text(R.id.connect_flow_title))
        // On the wrong-code result this button leads back to code entry, where the accepted code
        // is typed.
        click(R.id.connect_flow_button)
        activity.findViewById<EditText>(R.id.securitycode_input).setText("123456")
        click(R.id.security_button)
        click(R.id.connect_flow_button)
        // The last button of a successful pairing starts the charger detail activity instead of
        // moving within the graph.
        assertEquals(ChargerDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The next start goes past the welcome screen to the stored charger.
        start()
        // There is no click on welcome_next here: with a charger stored, the welcome activity
        // starts the connect activity by itself, and that flow opens on the cached list.
        next()
        assertEquals(R.id.chargerCacheListFragment, destination())
        assertEquals("EVB-0001", rows().single().findViewById<TextView>(R.id.alias).text.toString())
    }

    /** Opens the connect flow with a charger stored under its code, as a pairing leaves it. */
    private fun openWithStoredCharger(): ChargerStandIn {
        // The charger and the stored device share the code "123456", so a reconnect with the
        // stored code unlocks it unless a test changes securityCode.
        val charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        // await blocks until the use case has written the device, so the activity launched next
        // reads it from the database.
        GlobalContext.get().get<StoreDevice>().await(StoreDevice.Params(
            EvbDeviceClient("EVB-0001", null, "00:11:22:33:44:55", -60, null, false), "123456"))
        launch(Intent(app, BTConnectActivity::class.java))
        // A stored device makes the cached list the flow's first destination instead of the start
        // screen.
        assertEquals(R.id.chargerCacheListFragment, destination())
        return charger
    }

    @Test
    fun aTapOnAStoredChargerReconnectsWithItsCode() {
        val charger = openWithStoredCharger()
        rows().single().performClick()
        // Four seconds leaves time for both the connection and the unlock with the stored code.
        settle(4)
        assertEquals(true, charger.unlocked)
        assertEquals(ChargerDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPickedChargerOutOfReachShowsTheConnectionFailure() {
        // The charger is in reach only for the scan; after the list is cleared its row stays on
        // screen, but the connection to it fails.
        ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        launch(Intent(app, BTConnectActivity::class.java))
        click(R.id.connect_flow_button, 10)
        ChargerStandIn.chargers.clear()
        rows().single().performClick()
        settle()
        click(R.id.basic_recycler_button)
        assertEquals(R.id.chargerListResult, destination())
        assertEquals(app.getString(R.string.bluetooth_failure_connection_title), text(R.id.connect_flow_title))
    }

    @Test
    fun deniedLocationShowsTheSettingsSnackbarAndLeavesTheSearch() {
        // Overrides the grant from setUp for location only, so the nearby-device permissions stay
        // granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        launch(Intent(app, BTConnectActivity::class.java))
        // The click starts another activity that asks for the permission and next() makes it
        // current, so the connect activity is kept to read its destination and snackbar
        // afterwards.
        val connect = activity
        click(R.id.connect_flow_button)
        next()
        val asked = shadowOf(activity).lastRequestedPermission
        // Every permission that was asked for is answered as denied.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // The snackbar and the destination belong to the connect activity, not to the one that
        // asked.
        activity = connect
        settle()
        assertEquals(R.id.startConfigurationFragment, destination())
        assertEquals(app.getString(R.string.permission_location_denied_text),
            text(com.google.android.material.R.id.snackbar_text))
    }

    /**
     * Checks that the request begins with BLUETOOTH_SCAN, then drains every started activity so
     * that a later nextStartedActivity sees only what the answer itself starts.
     */
    private fun answerNearbyDevices(results: IntArray) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, asked.requestedPermissions[0])
        // The request itself is an activity started: the permission screen.
        while (shadowOf(activity).nextStartedActivity != null) continue
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
    }

    @Test
    fun nearbyDevicesRefusedOrInterruptedStartsNoScanAndTheAppSettingsOpenWhileTheScreenGoesOn() {
        // Overrides the grant from setUp for both nearby-device permissions only.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        launch(Intent(app, BTConnectActivity::class.java))
        click(R.id.connect_flow_button)
        answerNearbyDevices(IntArray(2) { PackageManager.PERMISSION_DENIED })
        // A refusal starts nothing at once; the app settings screen comes only after the delay
        // that settle(4) lets pass.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        settle(4)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(R.id.startConfigurationFragment, destination())
        // An interrupted request answers with no results.
        click(R.id.connect_flow_button)
        // An empty result array makes no scan start: ten seconds later the flow is still on the
        // start screen.
        answerNearbyDevices(IntArray(0))
        settle(10)
        assertEquals(R.id.startConfigurationFragment, destination())
    }

    @Test
    fun aPickedChargerStopsBlinkingOnceTheFlowIsLeft() {
        val charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
        // The controller is kept so the test can drive pause, stop and destroy itself.
        val controller = Robolectric.buildActivity(BTConnectActivity::class.java, Intent(app, BTConnectActivity::class.java)).setup()
        activity = controller.get()
        settle()
        click(R.id.connect_flow_button, 10)
        rows().single().performClick()
        settle()
        click(R.id.basic_recycler_button)
        assertEquals(R.id.chargerListResult, destination())
        // Blink count after the charger was picked, while its result screen is shown.
        val blinks = charger.blinks
        controller.pause().stop().destroy()
        settle(10)
        // Ten seconds after the activity is destroyed the count is still the same, so no blinks
        // were sent after the flow was left.
        assertEquals(blinks, charger.blinks)
    }

    @Test
    fun aStoredChargerOutOfReachShowsUnreachableAndRetryReconnectsIt() {
        val charger = openWithStoredCharger()
        // The stored row is still listed, but the connection to the charger fails, which leads to
        // the chargerSelectedResult screen.
        ChargerStandIn.chargers.clear()
        rows().single().performClick()
        settle(4)
        assertEquals(R.id.chargerSelectedResult, destination())
        // The registry is keyed by MAC address, so putting the same object back makes the charger
        // reachable again for the retry.
        ChargerStandIn.chargers[charger.macAddress] = charger
        click(R.id.connect_flow_button, 4)
        assertEquals(true, charger.unlocked)
        assertEquals(ChargerDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aStoredCodeThatTheChargerRefusesAsksForTheCode() {
        // The charger now expects another code than the stored "123456", so the unlock is refused
        // and the flow falls back to asking for the code.
        openWithStoredCharger().securityCode = "654321"
        rows().single().performClick()
        settle(4)
        assertEquals(R.id.securityCodeFragment, destination())
    }

    @Test
    fun withBluetoothOffTheFlowAsksToTurnItOn() {
        val charger = openWithStoredCharger()
        // The adapter is turned off after the activity opened, so the tap that follows meets
        // Bluetooth off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        rows().single().performClick()
        settle()
        assertEquals(R.id.chargerCacheListFragmentSuccess, destination())
        // No connection or unlock is tried while Bluetooth is off.
        assertFalse(charger.connected || charger.unlocked)
        click(R.id.connect_flow_button)
        assertEquals(R.id.chargerCacheListFragment, destination())
        click(R.id.basic_recycler_button)
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.action)
        // Cancelling the enable request leaves the user on the cached list.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(R.id.chargerCacheListFragment, destination())
    }

    @Test
    fun infoOpensTheFaqAndTheToolbarIconFollowsTheScreen() {
        launch(Intent(app, BTConnectActivity::class.java))
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The first screen has no navigation icon; the FAQ screen shows one.
        assertEquals(null, toolbar.navigationIcon)
        toolbar.menu.performIdentifierAction(R.id.menu_info_btn, 0)
        settle()
        assertEquals(R.id.FAQFragment, destination())
        assertNotNull(toolbar.navigationIcon)
    }

    @Test
    fun editModeDeletesTheSelectedCharger() {
        openWithStoredCharger()
        // Menu.NONE is id 0, so this triggers the toolbar item without an explicit id, which here
        // turns on edit mode.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(Menu.NONE, 0)
        settle()
        rows().single().performClick()
        click(R.id.basic_recycler_button)
        assertEquals(R.id.startConfigurationFragment, destination())
        // The cast throws if the query returns a Left; after the delete the stored list is empty.
        assertEquals(emptyList<Any>(), GlobalContext.get().get<GetAuthorizedDevicesUseCase>().await(UseCase.None()).let { (it as Either.Right).b })
    }

    @Test
    fun withNoChargerInReachTheSearchEndsOnNotFound() {
        launch(Intent(app, BTConnectActivity::class.java))
        click(R.id.connect_flow_button)
        assertEquals(R.id.chargerSearchFragment, destination())
        // With no charger in reach, the search keeps going until its own timeout, which is why
        // this settles 16 s.
        settle(16)
        assertEquals(R.id.chargerSearchResult, destination())
        assertEquals("No charger found", text(R.id.connect_flow_title))
    }
}
