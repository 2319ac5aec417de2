/*
 * Runs every DialogFactory model through DialogPresenter in one loop. Each model is shown once per
 * button with test actions attached. The test asserts the button's label, that a click dismisses
 * the dialog and runs exactly the expected action, and that showing the same ConsumableValue again
 * opens no second dialog. Two direct checks on the factories follow: the firmware message built
 * from a version, and the missing retry button when connectionErrorDialog gets no action.
 */
package com.sellaza.evboxconnect.ui.components

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sydalio.android.AppLocalizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DialogPresenterTest {

    @Test
    fun eachFactoryDialogShowsAndItsButtonsRunTheirActions() {
        // Initialised only if an earlier test in the same process has not loaded it already; the
        // texts compared below are English.
        if (!AppLocalizer.isLoaded()) AppLocalizer.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val ran = mutableListOf<String>()
        // Twelve factories. The two that take arguments are wrapped in lambdas, so every entry is
        // called with no arguments.
        val factories = listOf(
            { DialogFactory.firmwareUpdateDialog("2.1") }, { DialogFactory.connectionErrorDialog { ran += "retry" } },
            DialogFactory::noSessionDialog, DialogFactory::savingSessionDialog, DialogFactory::serverUrlChangeDialog,
            DialogFactory::acLeakageDisableDialog, DialogFactory::firmwareNoWifiDialog,
            DialogFactory::resetConfirmationDialog, DialogFactory::resetDialog, DialogFactory::noCardDialog,
            DialogFactory::phaseRotationFailedDialog, DialogFactory::currentInstallerAlertDialog
        )
        for (factory in factories) {
            for (button in listOf(BUTTON_NEUTRAL, BUTTON_NEGATIVE)) {
                ran.clear()
                // A fresh model is built for each button, so one button's run does not affect the
                // other's.
                val model = factory().apply {
                    // A test secondary action is added only where the factory set none, so
                    // connectionErrorDialog keeps its retry lambda.
                    if (secondaryAction == null) setSecondaryAction { ran += "secondary" }
                    setTertiaryAction { ran += "tertiary" }
                }
                // The same value is shown twice below, to check that the first showing consumes
                // it.
                val value = ConsumableValue(model)
                DialogPresenter(activity).showDialog(value)
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                val shown = dialog.getButton(button)
                // A model without negative text hides that button, leaving nothing to click.
                if (button == BUTTON_NEGATIVE && model.negativeButtonText == null) {
                    assertEquals(View.GONE, shown.visibility)
                    dialog.dismiss()
                    continue
                }
                // BUTTON_NEUTRAL carries positiveButtonText and BUTTON_NEGATIVE carries
                // negativeButtonText.
                assertEquals(listOf(model.positiveButtonText, model.negativeButtonText)[if (button == BUTTON_NEUTRAL) 0 else 1], shown.text.toString())
                shown.performClick()
                ShadowLooper.idleMainLooper()
                assertFalse(dialog.isShowing)
                // Negative runs the tertiary action. Neutral runs the secondary action, which for
                // the Connection lost dialog is its own retry.
                val expected = if (button == BUTTON_NEGATIVE) "tertiary" else if (model.title == "Connection lost") "retry" else "secondary"
                // The title is the failure message, naming the dialog that broke.
                assertEquals(model.title, listOf(expected), ran)
                DialogPresenter(activity).showDialog(value)
                // The consumed value opens no new dialog, so the latest dialog stays the same one.
                assertSame(dialog, ShadowDialog.getLatestDialog())
            }
        }
        // Version 2.1 fills the first line of the message.
        assertEquals("Available version: 2.1\nThe charger restarts after the update. Update now?", DialogFactory.firmwareUpdateDialog("2.1").message)
        assertNull(DialogFactory.connectionErrorDialog(null).positiveButtonText)
    }
}
