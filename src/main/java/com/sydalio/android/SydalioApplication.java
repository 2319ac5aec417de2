/*
 * Base Application that initializes AppLocalizer and then syncs it on create, and reloads it
 * whenever the configuration changes; its load callback does nothing.
 */
package com.sydalio.android;

import android.content.res.Configuration;

public class SydalioApplication extends android.app.Application implements LoadCallback {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		AppLocalizer.reload();
	}
	
	@Override
    public void onCreate() {
		super.onCreate();

        AppLocalizer.init(this);

        AppLocalizer.sync(this);
    }

	@Override
	public void onResult(boolean fromServer) {
		// ignore!
	}

}
