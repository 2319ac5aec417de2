package com.sydalio.android;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * OK of the PIN dialog: has the server check the PIN; a right one switches draft mode and syncs
 * (draft mode fetches every group again, with its drafts), a wrong one is told in the dialog.
 */
final class OkClickListener implements View.OnClickListener {
    final DraftDialogRunnable owner;
    final Dialog dialog;

    OkClickListener(DraftDialogRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final SydalioCore core = owner.draftMenuController.core;
        final String pin = ((TextView) dialog.findViewById(R.id.sydalio_password)).getText().toString();
        core.runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean accepted = core.checkDraftPin(pin);
                owner.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accepted) {
                            core.draftModeEnabled = !core.draftModeEnabled;
                            dialog.dismiss();
                            core.sync(null, null, null);
                        } else {
                            ((TextView) dialog.findViewById(R.id.sydalio_pin_text))
                                    .setText(AppLocalizer.getLocalizedString(owner.activity, R.string.ID_SYDALIO_WRONG_PIN));
                        }
                    }
                });
            }
        });
    }
}
