/*
 * Inflates a menu through a wrapped inflater or the platform one, then has SydalioCore localize
 * the newly created items; AppLocalizer.localizeMenu does nothing for inflaters of this class.
 */
package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

final class LocalizingMenuInflater extends MenuInflater {

    MenuInflater delegate;

    public LocalizingMenuInflater(Context context) {
        super(context);
    }

    public LocalizingMenuInflater(Context context, MenuInflater delegate) {
        super(context);
        this.delegate = delegate;
    }

    @Override
    final public void inflate(int menuRes, Menu menu) {
        if (delegate != null) {
            delegate.inflate(menuRes, menu);
        } else
            super.inflate(menuRes, menu);

        // Runs after inflation so the items exist, and with no readiness check, unlike the
        // AppLocalizer menu methods.
        SydalioCore.getInstance().localizeMenu(menuRes, menu, true);
    }

}
