/*
 * Drives ChargerDetailActivity under Robolectric against the ChargerStandIn that
 * connectedCharger() returns. It enters installer mode through the disclaimer, then changes one
 * group of settings in each test. Each test asserts the screens that the nav controller at
 * R.id.fragment reaches and the keys written into charger.configuration, and several call reopen()
 * to show that the hub reads the saved values back. All helpers share the one activity and charger
 * built in setUp, and clicks and edits are followed by idle() so that work posted back to the main
 * looper can finish. enter() must run before any hub option is touched.
 */
package com.sellaza.evboxconnect.presentation.features.installermode

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.views.CounterEditText
import com.sellaza.evboxconnect.presentation.features.barcode.CameraViewModel
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailActivity
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.util.view.ACCIDSwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ChargerStandIn
import standin.connectedCharger
import java.time.Duration

/**
 * Installer mode as the charger detail opens it, on an unlocked charger stand-in (code 123456),
 * entered through the disclaimer.
 */
@RunWith(RobolectricTestRunner::class)
class InstallerModeTest {

    /**
     * Built fresh for every test; tests read its configuration map to see what the app wrote, and
     * change its satellites to steer scans.
     */
    private lateinit var charger: ChargerStandIn
    /**
     * Rebuilt for every test, so no screen state carries over between tests.
     */
    private lateinit var activity: ChargerDetailActivity

    @Before
    fun setUp() {
        charger = connectedCharger()
        // setup() takes the activity through create, start and resume, so its views and nav graph
        // exist before the first lookup.
        activity = Robolectric.buildActivity(ChargerDetailActivity::class.java).setup().get()
        // Lets the work the activity started while opening finish before the test begins.
        idle()
    }

    /** Runs the main looper for the given time, letting work on other threads come back. */
    private fun idle(seconds: Long = 5) = repeat(seconds.toInt() * 4) {
        // With the default five seconds this runs 20 rounds. Each round advances the looper clock
        // by 250 ms and then sleeps 10 ms of real time, so threads outside the looper can post
        // their results before the next round. idle(45) runs 180 rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(10)
    }

    /**
     * The !! fails the test if the controller has no destination yet.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.fragment).currentDestination!!.id

    /**
     * Row 0 searches the whole activity. Any other value is the id of an option row to search
     * within, which is needed because rows repeat child ids such as R.id.setting_hint and a plain
     * lookup returns the first match.
     */
    private fun view(id: Int, row: Int = 0): View =
        if (row == 0) activity.findViewById(id) else activity.findViewById<View>(row).findViewById(id)

    private fun click(id: Int, row: Int = 0) {
        // performClick runs the listener at once; the idle afterwards lets navigation and any
        // round trip to the charger settle.
        view(id, row).performClick()
        idle()
    }

    /**
     * The cast to TextView also covers buttons and EditTexts, which extend it.
     */
    private fun text(id: Int, row: Int = 0) = (view(id, row) as TextView).text.toString()

    private fun type(text: String) {
        // The APN, server URL and phase rotation screens all keep their entry in this
        // CounterEditText with id R.id.alias.
        activity.findViewById<CounterEditText>(R.id.alias).text = text
        idle()
    }

    /** Taps the row of a list whose text view shows the given text. */
    private fun pick(list: Int, textId: Int, text: String) {
        // Only rows currently attached to the RecyclerView are searched, and first() throws when
        // no row shows the text, which fails the test.
        val recycler = activity.findViewById<RecyclerView>(list)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(textId)?.text?.toString() == text }.performClick()
        idle()
    }

    private fun rows(list: Int, textId: Int): List<String> {
        val recycler = activity.findViewById<RecyclerView>(list)
        // Children without a textId view are skipped rather than failing, so the result holds just
        // the texts in on-screen order.
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(textId)?.text?.toString() }
    }

    /** From the charger detail through the disclaimer to the hub. */
    private fun enter() {
        click(R.id.installer_mode)
        assertEquals(R.id.installerModeDisclaimerFragment, destination())
        // Both the agreement and the code 123456 are needed before the continue button is enabled,
        // as the first test checks case by case.
        activity.findViewById<CheckBox>(R.id.installer_disclaimer_agreement).isChecked = true
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("123456")
        idle()
        click(R.id.installer_disclaimer_button)
        assertEquals(R.id.installerModeFragment, destination())
    }

    /** Back to the charger detail and in again: the hub reads everything from the charger. */
    private fun reopen() {
        // Pops the hub back to the charger detail, so the following enter() builds a new hub.
        activity.onBackPressed()
        idle()
        assertEquals(R.id.chargerDetailFragment, destination())
        enter()
    }

    /** Confirms the dialog on top with its neutral button, the one that runs its action. */
    private fun confirm() {
        // getLatestDialog returns the last dialog shown, so isShowing is checked to be sure it is
        // still open and not one dismissed earlier.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
    }

    @Test
    fun theDisclaimerOpensTheHubOnlyWithTheAgreementAndTheChargersCode() {
        click(R.id.installer_mode)
        val button = view(R.id.installer_disclaimer_button)
        // With neither input set, the button is disabled; the code alone leaves it disabled too.
        assertFalse(button.isEnabled)
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("123456")
        idle()
        assertFalse(button.isEnabled)
        // The code is cleared first, so this step tests the agreement alone.
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("")
        activity.findViewById<CheckBox>(R.id.installer_disclaimer_agreement).isChecked = true
        idle()
        assertFalse(button.isEnabled)
        // A wrong code together with the agreement still leaves it disabled.
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("654321")
        idle()
        assertFalse(button.isEnabled)
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("123456")
        idle()
        // Only the agreement plus the charger's own code enables it, and the hub it opens is
        // titled with the charger's name.
        assertTrue(button.isEnabled)
        click(R.id.installer_disclaimer_button)
        assertEquals(R.id.installerModeFragment, destination())
        assertEquals("EVB-0001", text(R.id.installer_mode_title))
    }

    @Test
    fun aChargingCurrentRangeIsSavedAndReadBack() {
        enter()
        // Before any change, the row hint shows the charger's current range, minimum then maximum.
        assertEquals("6.0 A - 32.0 A", text(R.id.setting_hint, R.id.installer_mode_change_current_option))
        click(R.id.installer_mode_change_current_option)
        click(R.id.set_min_charge)
        // The minimum comes from a list, while the maximum is typed.
        pick(R.id.basic_recycler, R.id.card_name, "8.0 A")
        click(R.id.basic_recycler_button)
        click(R.id.set_max_charge)
        // The maximum screen bounds its input by the minimum just chosen, 8.0 A, and the top value
        // of 32 A.
        assertEquals("Between 8.0 A and 32 A", text(R.id.subtitle))
        // 40 lies above 32 A, so the button stays off.
        activity.findViewById<EditText>(R.id.securitycode_input).setText("40")
        idle()
        assertFalse(view(R.id.security_button).isEnabled)
        // All of it replaced by a separator alone.
        activity.findViewById<EditText>(R.id.securitycode_input).text.replace(0, 2, ".")
        idle()
        // Editing the Editable in place leaves a lone ".", which is not a number and keeps the
        // button off as well.
        assertFalse(view(R.id.security_button).isEnabled)
        // 20 lies between 8.0 A and 32 A and is accepted.
        activity.findViewById<EditText>(R.id.securitycode_input).setText("20")
        idle()
        click(R.id.security_button)
        // Both rows of the range screen now show the chosen values, with the typed 20 read as 20.0
        // A.
        assertEquals("8.0 A", text(R.id.setting_hint, R.id.set_min_charge))
        assertEquals("20.0 A", text(R.id.setting_hint, R.id.set_max_charge))
        click(R.id.select)
        assertEquals(R.id.installerModeFragment, destination())
        click(R.id.installer_mode_save_button)
        // Currents are written in tenths of an ampere: 20.0 A becomes "200" and 8.0 A becomes
        // "80". Comparing them as one pair shows both keys when the assertion fails.
        assertEquals("200" to "80", charger.configuration["evb_MaximumStationCurrent"] to charger.configuration["evb_MinimumChargeCurrent"])
        reopen()
        assertEquals("8.0 A - 20.0 A", text(R.id.setting_hint, R.id.installer_mode_change_current_option))
    }

    @Test
    fun aCustomApnAndBackendUrlAreSavedAndReadBackAndAWrongUrlKeepsSaveOff() {
        enter()
        click(R.id.installer_mode_apn_option)
        // Picking the custom entry opens a text field for it; name, user and password are typed as
        // one comma-separated entry.
        pick(R.id.apn_list, R.id.settings_label, "Different APN")
        type("apn.standin.test,user,pass")
        click(R.id.save)
        // Saving returns to the APN list, where select_apn carries the choice to the hub.
        assertEquals(R.id.APNFragment, destination())
        click(R.id.select_apn)
        click(R.id.installer_mode_server_option)
        pick(R.id.server_list, R.id.settings_label, "Different URL")
        type("https://backend.standin.test/")
        // An https URL is refused, and save only enables once a wss URL is typed.
        assertFalse(view(R.id.save).isEnabled)
        type("wss://backend.standin.test/ocpp/")
        assertTrue(view(R.id.save).isEnabled)
        click(R.id.save)
        click(R.id.select_server)
        // Choosing a different server asks for confirmation first, and the hub's save asks once
        // more.
        confirm()
        assertEquals(R.id.installerModeFragment, destination())
        click(R.id.installer_mode_save_button)
        confirm()
        // Only the first comma field, the APN name, is written to evb_APNName.
        assertEquals("apn.standin.test", charger.configuration["evb_APNName"])
        assertEquals("wss://backend.standin.test/ocpp/", charger.configuration["evb_ServerURL"])
        reopen()
        assertEquals("apn.standin.test", text(R.id.setting_hint, R.id.installer_mode_apn_option))
        assertEquals("wss://backend.standin.test/ocpp/", text(R.id.setting_hint, R.id.installer_mode_server_option))
    }

    @Test
    fun aPhaseRotationIsWrittenAndReadBack() {
        enter()
        click(R.id.installer_mode_phase_rotation)
        // The screen opens on the charger's current value.
        assertEquals("0.RST", activity.findViewById<CounterEditText>(R.id.alias).text)
        type("0.RTS")
        // Saving on this screen writes ConnectorPhaseRotation at once and returns to the hub,
        // without the hub's own save button.
        click(R.id.save)
        assertEquals("0.RTS", charger.configuration["ConnectorPhaseRotation"])
        assertEquals(R.id.installerModeFragment, destination())
        // Opening it again shows the new value read from the charger.
        click(R.id.installer_mode_phase_rotation)
        assertEquals(R.id.phaseRotationFragment, destination())
        assertEquals("0.RTS", activity.findViewById<CounterEditText>(R.id.alias).text)
    }

    /**
     * Toolbar item with id 0 on the satellite list; the RF test checks its enabled state and
     * triggers it by that id.
     */
    private fun editItem() = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(0)

    @Test
    fun anRfScanListsTheSatellitesAndOnePairedIsListedUntilUnpaired() {
        enter()
        // The paired list arrives after its screen has opened: Edit follows it.
        val viewModel = activity.getViewModel<ChargerDetailViewModel>()
        // Emptying the live list makes the screen open with nothing loaded, so Edit starts
        // disabled.
        viewModel.satellitesLive.value = emptyList()
        click(R.id.installer_mode_rf_option)
        assertFalse(editItem().isEnabled)
        viewModel.loadPairedSatellites()
        idle()
        assertTrue(editItem().isEnabled)
        // Before any scan, only KWH1001 is listed.
        assertEquals(listOf("KWH1001"), rows(R.id.basic_recycler, R.id.name))
        click(R.id.basic_recycler_button)
        // A scan needs far more looper time than the default five seconds.
        idle(45)
        assertEquals(R.id.newSatelliteFragment, destination())
        assertEquals(listOf("CB2001", "SG3001"), rows(R.id.basic_recycler, R.id.name))
        pick(R.id.basic_recycler, R.id.name, "CB2001")
        click(R.id.basic_recycler_button)
        assertEquals(R.id.satelliteListFragment, destination())
        // Pairing writes the satellite's three fields joined by dots;
        // ChargerStandIn.Satellite("ChargeBox", "4001", -70) later becomes "ChargeBox.4001.-70"
        // the same way.
        assertEquals("ChargeBox.CB2001.-61", charger.configuration["evb_RFModules"])
        assertEquals(listOf("CB2001", "KWH1001"), rows(R.id.basic_recycler, R.id.name))
        // A new search lists only the satellite not paired yet.
        click(R.id.basic_recycler_button)
        idle(45)
        assertEquals(listOf("SG3001"), rows(R.id.basic_recycler, R.id.name))
        // Going back from the search results returns to the list without pairing.
        activity.onBackPressed()
        idle()
        assertEquals(R.id.satelliteListFragment, destination())
        // Edit selects every RF satellite; the button then unpairs them.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(0, 0)
        idle()
        click(R.id.basic_recycler_button)
        // After the unpair, KWH1001 is still listed.
        assertEquals("", charger.configuration["evb_RFModules"])
        assertEquals(listOf("KWH1001"), rows(R.id.basic_recycler, R.id.name))
    }

    @Test
    fun theHubsSwitchesAreSavedAndReadBackAndTurningAcLeakageOnAsksFirst() {
        enter()
        // All three switches are turned on; only the AC one shows a dialog, which is confirmed.
        click(R.id.installer_mode_charger_online)
        click(R.id.kwh_set)
        click(R.id.installer_mode_acccid)
        confirm()
        click(R.id.installer_mode_save_button)
        // Each switch is stored under its own key, read here in the listed order.
        assertEquals(listOf("true", "KWH1001.1", "1.100"),
            listOf("evb_UseBackend", "evb_ConnectorKWhMeterAddress", "evb_ConnectorCcidAC").map { charger.configuration[it] })
        reopen()
        // After a reopen, each switch is on again, read back from those keys.
        assertTrue((view(R.id.installer_mode_charger_online) as Switch).isChecked)
        assertTrue((view(R.id.kwh_set) as Switch).isChecked)
        assertTrue((view(R.id.installer_mode_acccid) as ACCIDSwitchView).isAcEnabled)
    }

    @Test
    fun aScanThatFindsNothingOffersARetry() {
        // A copy is taken first, because clear() empties the list itself.
        val satellites = charger.satellites.toList()
        charger.satellites.clear()
        enter()
        click(R.id.installer_mode_rf_option)
        click(R.id.basic_recycler_button)
        idle(45)
        // With no satellites in range, the scan ends on the search-fail screen.
        assertEquals(R.id.satelliteSearchFailFragment, destination())
        // Put back before the retry, so the second scan finds them.
        charger.satellites += satellites
        click(R.id.connect_flow_button)
        idle(45)
        assertEquals(R.id.newSatelliteFragment, destination())
    }

    @Test
    fun aScannedSerialOutOfReachFailsToPairAndItsRetryPairsItOnceInReach() {
        enter()
        click(R.id.installer_mode_rf_option)
        click(R.id.basic_recycler_button)
        idle(45)
        // The camera screen hands the serial it read to the satellite graph's camera view model.
        val owner = Navigation.findNavController(activity, R.id.fragment).getViewModelStoreOwner(R.id.satellite_navigation)
        ViewModelProvider(owner).get(CameraViewModel::class.java).setBarcode("b4001\n")
        idle()
        // The scanned serial is listed first, without the leading b and the trailing newline,
        // ahead of the scan's results.
        assertEquals(listOf("4001", "CB2001", "SG3001"), rows(R.id.basic_recycler, R.id.name))
        click(R.id.basic_recycler_button)
        // Pairing 4001 fails because the charger has no satellite with that serial.
        assertEquals(R.id.satellitePairingFailFragment, destination())
        // Once it is in reach with signal -70, the retry pairs it and writes that value.
        charger.satellites += ChargerStandIn.Satellite("ChargeBox", "4001", -70)
        click(R.id.connect_flow_button)
        assertEquals(R.id.satelliteListFragment, destination())
        assertEquals("ChargeBox.4001.-70", charger.configuration["evb_RFModules"])
    }
}
