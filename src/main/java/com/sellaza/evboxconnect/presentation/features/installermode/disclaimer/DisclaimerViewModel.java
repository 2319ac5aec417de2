/*
 * Gates the continue action of the installer-mode disclaimer: continue is enabled only when the
 * user has agreed and the password check has passed. The constructor reads the authorized device
 * from CurrentDevice once, keeps its authorization, and posts whether one exists. checkPassword
 * and setAgreed each update one flag and then recompute the combined state, which they post to
 * continueEnabled.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.disclaimer;

import androidx.lifecycle.MutableLiveData;

import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice;
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice;
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class DisclaimerViewModel
        extends BaseViewModel {
    private final MutableLiveData<Boolean> continueEnabled;
    private final MutableLiveData<Boolean> noStoredPassword;
    /**
     * Both flags start false, and the constructor posts nothing to continueEnabled, so that
     * LiveData has no value until the first checkPassword or setAgreed call.
     */
    private boolean agreed;
    private boolean passwordMatched;
    private String authorizedPassword;

    public DisclaimerViewModel(CurrentDevice currentDevice) {
        super();
        this.continueEnabled = new MutableLiveData<>();
        this.noStoredPassword = new MutableLiveData<>();

        // Construction fails outright when CurrentDevice has no authorized device, so an instance
        // never exists without one.
        Intrinsics.checkNotNullParameter(currentDevice, "currentDevice");
        AuthorizedDevice device = currentDevice.getAuthorizedDevice();
        if (device == null) {
            throw new RuntimeException("No authorizedDevice was found!");
        }

        // A null authorization hides the code field, and only the agreement gates continue.
        String pass = device.getAuthorization();
        if (pass != null) {
            this.noStoredPassword.postValue(false);
        } else {
            // Without a stored authorization there is no password to check against
            this.noStoredPassword.postValue(true);
            this.passwordMatched = true;
        }
        authorizedPassword = pass;
    }

    private final void updateContinueEnabled() {
        // postValue hands the value to the main thread asynchronously, so rapid successive calls
        // may coalesce and observers may see only the latest result.
        this.continueEnabled.postValue(this.agreed && this.passwordMatched);
    }

    public final void checkPassword(String password) {
        Intrinsics.checkNotNullParameter(password, "password");
        // The comparison is exact and case-sensitive; for example, a stored "abc" and input "ABC"
        // give false. A null stored value also gives false.
        this.passwordMatched = this.authorizedPassword != null && Intrinsics.areEqual(password, this.authorizedPassword);
        this.updateContinueEnabled();
    }

    public final void setAgreed(boolean agreed) {
        this.agreed = agreed;
        this.updateContinueEnabled();
    }

    /**
     * True when the device has no stored authorization.
     */
    public final MutableLiveData<Boolean> getNoStoredPassword() {
        return this.noStoredPassword;
    }

    public final MutableLiveData<Boolean> getContinueEnabled() {
        return this.continueEnabled;
    }
}
