/*
 * Shows an AlertDialog built from a DialogModel held in a ConsumableValue. The model's title,
 * message, cancelability, button texts and three optional actions are mapped onto the dialog.
 * Nothing is shown when the wrapper is null or take yields null.
 */
package com.sellaza.evboxconnect.ui.components

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.sellaza.evboxconnect.util.once.ConsumableValue

class DialogPresenter(private val context: Context) {

    fun showDialog(dialog: ConsumableValue<DialogModel>?) {
        dialog?.take()?.run {
            // Each button listener runs its action if one is set, then dismisses the dialog.
            val positiveButtonOnClick: DialogInterface.OnClickListener =
                DialogInterface.OnClickListener { dialog, _ ->
                    primaryAction?.invoke()
                    dialog.dismiss()
                }

            val neutralButtonOnClick: DialogInterface.OnClickListener =
                DialogInterface.OnClickListener { dialog, _ ->
                    secondaryAction?.invoke()
                    dialog.dismiss()
                }

            val negativeButtonOnClick: DialogInterface.OnClickListener =
                DialogInterface.OnClickListener { dialog, _ ->
                    tertiaryAction?.invoke()
                    dialog.dismiss()
                }

            // A new dialog is built and shown on every call that yields a model.
            AlertDialog.Builder(context).apply {
                setTitle(title)
                setMessage(message)
                setCancelable(isCancelable)
                setPositiveButton(note, positiveButtonOnClick)
                setNegativeButton(negativeButtonText, negativeButtonOnClick)
                setNeutralButton(positiveButtonText, neutralButtonOnClick)
            }.create().show()
        }
    }
}
