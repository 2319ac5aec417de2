/*
 * Builds and shows a small modal dialog for switching draft mode, with a title chosen from the
 * core's current draftModeEnabled state. The OK button is handled by OkClickListener, which
 * receives this runnable and the dialog; the abort button only dismisses. The draft menu is
 * refreshed just before the dialog appears.
 */
package com.sydalio.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

final class DraftDialogRunnable implements Runnable {
    final SydalioCore.DraftMenuController draftMenuController;
    final Activity activity;

    DraftDialogRunnable(SydalioCore.DraftMenuController draftMenuController, Activity activity) {
        this.draftMenuController = draftMenuController;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This creates and shows views, so the runnable has to run on the UI thread.
        final Dialog d = new Dialog(this.activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.sydalio_login);
        TextView textView = (TextView) d.findViewById(R.id.sydalio_pin_title);
        // The title names the opposite of the current state: "Disable" while draft mode is on,
        // "Enable" while it is off.
        if (this.draftMenuController.core.draftModeEnabled) {
            textView.setText("Disable Draft Mode");
        } else {
            textView.setText("Enable Draft Mode");
        }

        ((Button) d.findViewById(R.id.sydalio_button_ok)).setOnClickListener(new OkClickListener(this, d));

        ((Button) d.findViewById(R.id.sydalio_button_abort)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        draftMenuController.core.refreshDraftMenu();
        d.show();
        // The soft keyboard opens with the dialog.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
