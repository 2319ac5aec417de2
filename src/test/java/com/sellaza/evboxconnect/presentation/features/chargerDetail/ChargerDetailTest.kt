/*
 * Tests the charger detail screens of ChargerDetailActivity against a ChargerStandIn charger and
 * reads back what that charger recorded: cards, configuration keys, LED value, firmware location
 * and unlocked state. setUp clears the database and the registry and adds one charger with code
 * "123456"; tests may preset its cards or configuration before open() so that the screens load
 * them. open() first runs unlock(), which connects, unlocks, stores and selects the device, and
 * only then builds the activity, so the screens find a current device at once. restart() finishes
 * the activity, disconnects the client taken from Koin and opens again, and because unlock()
 * prefers the stored device, aliases saved before survive it. Every helper that acts on a view
 * ends with idle().
 */
package com.sellaza.evboxconnect.presentation.features.chargerDetail

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.common.await
import com.sellaza.evboxconnect.domain.common.freshDatabase
import com.sellaza.evboxconnect.domain.devices.update.GetAuthorizedDevicesUseCase
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel
import com.sellaza.evboxconnect.presentation.common.views.DoubleRowRadioGroup
import com.sellaza.evboxconnect.presentation.features.barcode.CameraViewModel
import com.sellaza.evboxconnect.presentation.features.welcome.WelcomeActivity
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ChargerStandIn
import standin.scannedCharger
import standin.unlockAndStore
import java.time.Duration

/**
 * The charger detail screens as the connect flow opens them: the app's own graph, with the
 * charger stand-in found, connected and unlocked and set as the current device.
 */
@RunWith(RobolectricTestRunner::class)
class ChargerDetailTest {

    /**
     * One charger per test, added in setUp; tests change its maps and fields to set up or check
     * the charger's side.
     */
    private lateinit var charger: ChargerStandIn
    /**
     * Replaced by each open(), so after restart() it points to the new instance.
     */
    private lateinit var activity: ChargerDetailActivity

    @Before
    fun setUp() {
        freshDatabase()
        ChargerStandIn.chargers.clear()
        charger = ChargerStandIn.add("EVB-0001", "00:11:22:33:44:55", "123456")
    }

    /**
     * What the connect flow leaves: the charger picked from the stored chargers (with its alias)
     * or else found by a scan, connected, unlocked, stored with its code and current.
     */
    private fun unlock() {
        // Takes the first stored device if there is one, else a scanned one; after a restart this
        // is the device saved with its alias. The cast throws if the query returns a Left.
        unlockAndStore((GlobalContext.get().get<GetAuthorizedDevicesUseCase>().await(UseCase.None()) as Either.Right)
            .b.map { it.evbDevice }.firstOrNull() ?: scannedCharger())
    }

    /** Lets the charger's answers and the work the screens start on other threads come back. */
    private fun idle() = repeat(10) {
        // Ten rounds of 500 ms move the main looper's clock by 5 s in total, with 30 ms of real
        // sleep each (300 ms) for background threads to post their answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(30)
    }

    private fun open() {
        unlock()
        // Built without an intent, so the activity relies on the current device that unlock() has
        // set.
        activity = Robolectric.buildActivity(ChargerDetailActivity::class.java).setup().get()
        idle()
    }

    /** The app closed and opened again on the same charger. */
    private fun restart() {
        activity.finish()
        // The link is closed before reopening, so open() has to connect and unlock again as after
        // a real restart.
        GlobalContext.get().get<EVBClient>().disconnect()
        idle()
        open()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun destination() = Navigation.findNavController(activity, R.id.fragment).currentDestination!!.id

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Navigates up within the graph rather than pressing the system back button, so the activity
     * never finishes.
     */
    private fun back() {
        Navigation.findNavController(activity, R.id.fragment).navigateUp()
        idle()
    }

    /**
     * cet_alias is the single field used for a card's code, a card's alias and the charger's name.
     */
    private fun type(text: String) = activity.findViewById<EditText>(R.id.cet_alias).setText(text)

    /** Confirms the dialog on screen with its button that carries the action. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Idles afterwards so that the work the confirmation starts (reboot, firmware update,
        // reconnect) finishes before any assertion.
        idle()
    }

    private fun rows(): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.card_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Rows without a card_name view are skipped, so only the titles of card rows are compared.
     */
    private fun cardTitles() = rows().mapNotNull { it.findViewById<TextView>(R.id.card_name)?.text?.toString() }

    /**
     * Throws NoSuchElementException when no row has this title.
     */
    private fun row(title: String) = rows().first { it.findViewById<TextView>(R.id.card_name)?.text == title }

    /**
     * Goes from the card list to the camera, then with R.id.button to the typed entry, and saves
     * the typed code as a new card.
     */
    private fun addTypedCard(code: String) {
        click(R.id.add_new_card)
        assertEquals(R.id.cameraFragment, destination())
        click(R.id.button)
        assertEquals(R.id.cardAddFragment, destination())
        type(code)
        click(R.id.save)
    }

    @Test
    fun overviewShowsTheChargersNameAndLoadsItsFirmware() {
        open()
        assertEquals(R.id.chargerDetailFragment, destination())
        assertEquals("EVB-0001", text(R.id.detailcharger_title))
        // The version is read from the charger's boot info by the view model, not from the screen.
        assertEquals("1.0.0", activity.getViewModel<ChargerDetailViewModel>().bootInfo.value?.firmwareVersion)
    }

    @Test
    fun cardsAddedTypedAndScannedAppearAndRemovedOnesAreGone() {
        open()
        click(R.id.cards)
        assertEquals(R.id.yourCardsFragment, destination())
        addTypedCard("CARD0001")
        assertEquals(R.id.yourCardsFragment, destination())
        // The camera hands its result to the cards screen through the view model of the cards graph.
        click(R.id.add_new_card)
        val navController = Navigation.findNavController(activity, R.id.fragment)
        // The view model is scoped to the cards_navigation graph, so the camera screen and the
        // cards screen share this instance; setting the barcode here acts like a scan.
        ViewModelProvider(navController.getViewModelStoreOwner(R.id.cards_navigation)).get(CameraViewModel::class.java)
            .setBarcode("SCAN0002")
        back()
        assertEquals(listOf("CARD0001", "SCAN0002"), cardTitles())
        // Both cards reached the charger, each with the status "Accepted".
        assertEquals(mapOf("CARD0001" to "Accepted", "SCAN0002" to "Accepted"), charger.cards)

        // Edit, then check both cards and tap the button that now removes them.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(0, 0)
        idle()
        row("CARD0001").performClick()
        row("SCAN0002").performClick()
        // In edit mode with rows checked, the add button removes the checked cards.
        click(R.id.add_new_card)
        // Removal is checked on both sides: on the charger and in the list.
        assertTrue(charger.cards.isEmpty())
        assertEquals(emptyList<String>(), cardTitles())
    }

    @Test
    fun aRenamedCardShowsItsAliasAfterARestart() {
        open()
        click(R.id.cards)
        addTypedCard("CARD0001")
        row("CARD0001").performClick()
        idle()
        assertEquals(R.id.cardDetailFragment, destination())
        click(R.id.rename_card)
        type("HOME")
        click(R.id.save)
        assertEquals(R.id.cardDetailFragment, destination())
        restart()
        click(R.id.cards)
        // After the restart the list shows the saved alias instead of the code "CARD0001".
        assertEquals(listOf("HOME"), cardTitles())
        // A card without an alias opened after it is titled with its id.
        row("HOME").performClick()
        idle()
        back()
        addTypedCard("CARD0002")
        row("CARD0002").performClick()
        idle()
        assertEquals("CARD0002", text(R.id.carddetail_title))
    }

    /** Taps the item of the action mode's bar that shows the given title. */
    private fun tapActionItem(title: String) {
        // Collects every ActionMenuItemView under the window's decor view, because the action mode
        // bar is not part of the fragment's layout.
        fun items(view: View): List<View> = if (view is ActionMenuItemView) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { items(group.getChildAt(it)) } }.orEmpty()
        // Throws if no item shows this title.
        items(activity.window.decorView).first { (it as ActionMenuItemView).text.toString() == title }.performClick()
        idle()
    }

    @Test
    fun atTwentyCardsAddingStaysOffAlsoAfterEditing() {
        // "%04d" names the cards CARD0000 to CARD0019, twenty in all, which is the count that
        // keeps adding disabled.
        repeat(20) { charger.cards["CARD%04d".format(it)] = "Accepted" }
        open()
        click(R.id.cards)
        assertFalse(activity.findViewById<View>(R.id.add_new_card).isEnabled)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(0, 0)
        idle()
        // Leaving edit mode through DONE must not turn adding back on while twenty cards are
        // stored.
        tapActionItem("DONE")
        assertFalse(activity.findViewById<View>(R.id.add_new_card).isEnabled)
    }

    @Test
    fun autoStartSetToACardReadsBack() {
        // Set before open() so the charging settings read it when they load.
        charger.configuration["evb_UseBackend"] = "true"
        charger.cards["CARD0001"] = "Accepted"
        charger.cards["CARD0002"] = "Accepted"
        open()
        click(R.id.charging_settings)
        click(R.id.auto_start_container)
        assertEquals(R.id.selectCardFragment, destination())
        row("CARD0001").performClick()
        // The list refreshed in another order: a tap on the selected card keeps it selected.
        val viewModel = activity.getViewModel<ChargerDetailViewModel>()
        // Assigning the reversed list simulates a refresh in another order; the second tap below
        // checks that the selection follows the card and not its position.
        viewModel.cardsData.value = viewModel.cardsData.value!!.reversed().toMutableList()
        idle()
        row("CARD0001").performClick()
        idle()
        assertTrue(row("CARD0001").isSelected && !row("CARD0002").isSelected)
        // On this screen the button confirms the chosen card and opens a dialog, which confirm()
        // accepts.
        click(R.id.add_new_card)
        confirm()
        assertEquals(R.id.chargingSettingsFragment, destination())
        click(R.id.save)
        // The auto start key holds the chosen card's id.
        assertEquals("CARD0001", charger.configuration["evb_AutoStart"])
        restart()
        click(R.id.charging_settings)
        // Read back after the restart from the charger's configuration.
        assertEquals("CARD0001", text(R.id.selected_card))
        assertTrue(activity.findViewById<View>(R.id.auto_start_container).isSelected)
    }

    @Test
    fun chargerRenamedShowsItsAliasAfterARestart() {
        open()
        click(R.id.charger_settings)
        click(R.id.name_edition)
        assertEquals(R.id.chargerRenameFragment, destination())
        type("Garage")
        click(R.id.save)
        assertEquals(R.id.chargerSettingsFragment, destination())
        // The settings screen shows the new name right away, before the restart.
        assertEquals("Garage", text(R.id.name))
        restart()
        assertEquals("Garage", text(R.id.detailcharger_title))
    }

    @Test
    fun wifiEntryOfAChargerOnTheBackendOpensTheWifiFlow() {
        charger.configuration["evb_UseBackend"] = "true"
        open()
        click(R.id.charger_settings)
        // With the backend key set the Wi-Fi entry is visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.wifi_connection).visibility)
        click(R.id.wifi_connection)
        assertEquals(WifiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun ledModeSetReadsBack() {
        open()
        click(R.id.charger_settings)
        click(R.id.led_settings)
        assertEquals(R.id.LEDSettingsFragment, destination())
        val switch = activity.findViewById<Switch>(R.id.led_on_off)
        assertTrue(switch.isChecked)
        assertEquals(DimmingLevel.INTENSE, activity.findViewById<DoubleRowRadioGroup>(R.id.brightness_select).currentLevel)
        switch.isChecked = false
        activity.findViewById<DoubleRowRadioGroup>(R.id.brightness_select).currentLevel = DimmingLevel.HIGH
        click(R.id.save)
        assertEquals(R.id.chargerSettingsFragment, destination())
        // The idle LED value has to start with "Off," for the switch and end with ",50" for the
        // HIGH level chosen; the message shows the actual value.
        assertTrue(charger.ledIdle, charger.ledIdle.startsWith("Off,") && charger.ledIdle.endsWith(",50"))
        click(R.id.led_settings)
        assertFalse(activity.findViewById<Switch>(R.id.led_on_off).isChecked)
        assertEquals(DimmingLevel.HIGH, activity.findViewById<DoubleRowRadioGroup>(R.id.brightness_select).currentLevel)
    }

    @Test
    fun rebootReachesTheChargerAfterItsConfirmation() {
        open()
        click(R.id.charger_settings)
        click(R.id.installer_mode_reset_option)
        // The reset option only shows a dialog; the charger stays unlocked until the dialog is
        // confirmed.
        assertTrue(charger.unlocked)
        confirm()
        assertFalse(charger.unlocked)
        // After the reboot is confirmed, the charger is locked and the detail activity is
        // finishing.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firmwareUpdateReachesTheChargerAfterItsConfirmation() {
        // The boot info, the joined network and the Wi-Fi status are preset before open() so the
        // installer screens read them when they load.
        charger.readOnly["evb_BootInfo"] = "StandIn,G4E-22,EVB-0001,PCB001122334455,1.0.0"
        charger.joinedNetwork = charger.networks[0]
        charger.wifiStatus = "7"
        open()
        click(R.id.installer_mode)
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("123456")
        activity.findViewById<CheckBox>(R.id.installer_disclaimer_agreement).isChecked = true
        // Installer mode is entered only with the charger's code typed and the disclaimer checked.
        click(R.id.installer_disclaimer_button)
        click(R.id.installer_mode_firmware_option)
        // Nothing is sent to the charger before the dialog is confirmed.
        assertEquals(null, charger.firmwareLocation)
        confirm()
        assertEquals("http://firmware.invalid/e/latest.bin", charger.firmwareLocation)
        // A confirmed update sends the user to the welcome activity.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLostConnectionShowsTheErrorDialogWhoseRetryReconnects() {
        open()
        // The link drops while the charger is out of reach; the overview reads it again on resume.
        ChargerStandIn.chargers.clear()
        // With the charger out of reach and the link closed, the next read fails.
        GlobalContext.get().get<EVBClient>().disconnect()
        idle()
        click(R.id.charger_settings)
        back()
        // Returning to the overview reads the charger again, and the failure shows this dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        // Retry while the charger is still away fails again.
        confirm()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // A failed retry shows a new dialog instead of keeping the old one.
        assertTrue(again !== dialog && again.isShowing)
        ChargerStandIn.chargers[charger.macAddress] = charger
        // Clearing the title proves that the title read below comes from the reconnect and not
        // from the first load.
        activity.findViewById<TextView>(R.id.detailcharger_title).text = ""
        confirm()
        assertEquals(R.id.chargerDetailFragment, destination())
        // After a successful retry, the overview is shown without its loader.
        assertFalse(activity.findViewById<View>(R.id.loader_view).isShown)
        assertTrue(charger.unlocked)
        assertEquals("EVB-0001", text(R.id.detailcharger_title))
    }
}
