/*
 * Decides whether the app is starting for the first time, using a boolean preference that defaults
 * to true. The answer is posted as a one-time consumable value. The first call flips the
 * preference to false and posts false. Every later call posts true, which is the same value
 * postStartupResult posts for a logged-in user.
 */
package com.sellaza.evboxconnect.presentation.features.welcome;

import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel;
import com.sellaza.evboxconnect.util.once.ConsumableValue;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomeViewModel
        extends BaseViewModel {

    private final SharedPreferences prefs;
    private final MutableLiveData<ConsumableValue<Boolean>> startupResult;

    public WelcomeViewModel(SharedPreferences prefs) {
        super();

        Intrinsics.checkNotNullParameter(prefs, "prefs");

        this.prefs = prefs;
        this.startupResult = new MutableLiveData();
    }

    public final void postStartupResult(boolean isLoggedIn) {
        this.startupResult.postValue(new ConsumableValue<Boolean>(isLoggedIn));
    }

    public final void checkFirstStartup() {
        if (this.prefs
                .getBoolean("first_startup", true)) {


            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a second check in the same process already reads false and posts
            // true.
            this.prefs
                    .edit()
                    .putBoolean("first_startup", false)
                    .apply();


            this.postStartupResult(false);

        } else {
            this.postStartupResult(true);

        }
    }

    public final MutableLiveData<ConsumableValue<Boolean>> getStartupResult() {
        return this.startupResult;
    }
}
