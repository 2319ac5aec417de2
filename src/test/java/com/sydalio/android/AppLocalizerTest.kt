/*
 * Tests AppLocalizer and Sydalio in an app started as SydalioApplication. loginScreen() inflates
 * sydalio_login through a context from Sydalio.createLocalizer, so its texts pass through the SDK.
 * startServer() launches a TranslationServer seeded from the bundled settings asset and publishes
 * its URL in the sydalio.server property. stopServer() undoes both after every test, so later
 * tests do not reach a stopped server. The tests cover a locale change, a sync from the server,
 * switching to draft values with a PIN, and named placeholders.
 */
package com.sydalio.android

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import com.sydalio.server.TranslationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The SDK as the app starts it (SydalioApplication), against the translation server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = SydalioApplication::class)
class AppLocalizerTest {

    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by startServer(), and stays null in tests that never start one.
     */
    private var server: TranslationServer? = null

    @After
    fun stopServer() {
        server?.stop()
        System.clearProperty("sydalio.server")
    }

    /**
     * The SDK finds the server through the sydalio.server property.
     */
    private fun startServer() = TranslationServer(app.assets.open("sydalio_settings.sydalio")).also {
        server = it
        System.setProperty("sydalio.server", it.url())
    }

    /** An activity showing sydalio_login inflated through the SDK's ViewPump wrapper. */
    private fun loginScreen(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The inflater comes from the localizer context rather than the activity.
        activity.setContentView(LayoutInflater.from(Sydalio.createLocalizer(activity)).inflate(R.layout.sydalio_login, null))
        return activity
    }

    @Test
    fun aLocaleChangeShowsTheBundledTranslationAndAMissingStringFallsBackToTheResource() {
        // The default locale shows the English resource text.
        assertEquals("Abort", loginScreen().requireViewById<Button>(R.id.sydalio_button_abort).text)

        // The new configuration is passed to the application, so the SDK picks up the German
        // locale.
        RuntimeEnvironment.setQualifiers("de")
        app.onConfigurationChanged(app.resources.configuration)
        assertEquals("Abbrechen", loginScreen().requireViewById<Button>(R.id.sydalio_button_abort).text)
        // This string has no German value, so the English resource text comes back.
        assertEquals("Wrong PIN", Sydalio.getString(R.string.ID_SYDALIO_WRONG_PIN, ""))
    }

    @Test
    @Config(qualifiers = "de")
    fun aSyncBringsTheServersNewerValueToTheScreen() {
        val activity = loginScreen()
        val abort = activity.requireViewById<Button>(R.id.sydalio_button_abort)
        AppLocalizer.wrapMenuInflater(activity, activity.menuInflater)
        // The fifth argument is the draft value, as the draft-mode test shows; none is given here.
        startServer().put("de", "main", "ID_SYDALIO_ABORT", "Verwerfen", null)

        var synced = false
        // The assertion follows right after the call, so the callback has run by the time sync
        // returns.
        AppLocalizer.sync { synced = it }

        assertTrue(synced)
        // The button inflated before the sync shows the new value without being built again.
        assertEquals("Verwerfen", abort.text)
        assertEquals("Verwerfen", Sydalio.getString(R.string.ID_SYDALIO_ABORT, ""))
    }

    @Test
    @Config(qualifiers = "de")
    fun draftModeIsSwitchedFromTheOptionsMenuWithThePin() {
        val activity = loginScreen()
        startServer().apply {
            // Draft mode is allowed with PIN 2468, and the OK string gets a published value OK and
            // a draft value Einverstanden.
            allowDraftMode("2468")
            put("de", "main", "ID_SYDALIO_OK", "OK", "Einverstanden")
        }
        AppLocalizer.sync(null)
        val menu = PopupMenu(activity, View(activity)).menu
        // Titles in a menu inflated through the wrapped inflater pass through the SDK, so the item
        // reads Hilfe.
        Sydalio.wrapMenuInflater(activity, activity.menuInflater).inflate(com.sellaza.evboxconnect.R.menu.menu_info, menu)
        assertEquals("Hilfe", menu.findItem(com.sellaza.evboxconnect.R.id.menu_info_btn).title)

        // The SYDALIO_GLOBAL item opens the PIN dialog for draft mode.
        menu.performIdentifierAction(R.id.SYDALIO_GLOBAL, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Enable Draft Mode", dialog.requireViewById<TextView>(R.id.sydalio_pin_title).text)
        dialog.requireViewById<EditText>(R.id.sydalio_password).setText("1111")
        // A wrong PIN leaves the dialog open with an error, and strings keep their published
        // values.
        dialog.requireViewById<Button>(R.id.sydalio_button_ok).performClick()
        assertEquals("Wrong PIN", dialog.requireViewById<TextView>(R.id.sydalio_pin_text).text)
        assertEquals("OK", Sydalio.getString(R.string.ID_SYDALIO_OK, ""))

        dialog.requireViewById<EditText>(R.id.sydalio_password).setText("2468")
        // The right PIN switches lookups to the draft value.
        dialog.requireViewById<Button>(R.id.sydalio_button_ok).performClick()
        assertEquals("Einverstanden", Sydalio.getString(R.string.ID_SYDALIO_OK, ""))
    }

    @Test
    fun namedPlaceholdersAreFilledFromTheMap() {
        // The map value is inserted as given, newline included, where the placeholder named name
        // stands.
        assertEquals(
            "Connect the charger to \nHome?",
            Sydalio.getString(com.sellaza.evboxconnect.R.string.network_confirmation_title, "", mapOf("name" to "\nHome"))
        )
    }
}
