/*
 * Rebuilds the FAQ detail screen's arguments from a navigation Bundle and exposes the one required
 * FaqDetailViewModel. fromBundle is the only way to create an instance, so every instance holds a
 * non-null viewModel. equals and hashCode compare instances by that value alone.
 */
package com.sellaza.evboxconnect.presentation.features.faq;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class FaqDetailFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private FaqDetailFragmentArgs() {
    }

    /**
     * The checks run in a fixed order: the key must be present, then the type must be Parcelable
     * or Serializable, then the value must be non-null. Each failure throws its own exception
     * rather than returning a partly filled object.
     */
    public static FaqDetailFragmentArgs fromBundle(Bundle bundle) {
        FaqDetailFragmentArgs __result = new FaqDetailFragmentArgs();
        // Setting the class loader first lets the Bundle unmarshal the app's own
        // FaqDetailViewModel class when the value is read.
        bundle.setClassLoader(FaqDetailFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("viewModel")) {
            if (Parcelable.class.isAssignableFrom(FaqDetailViewModel.class) || Serializable.class.isAssignableFrom(FaqDetailViewModel.class)) {
                FaqDetailViewModel viewModel = (FaqDetailViewModel) bundle.get("viewModel");
                if (viewModel != null) {
                    __result.arguments.put("viewModel", viewModel);
                    return __result;
                }
                throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
            }
            throw new UnsupportedOperationException(FaqDetailViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
        throw new IllegalArgumentException("Required argument \"viewModel\" is missing and does not have an android:defaultValue");
    }

    public FaqDetailViewModel getViewModel() {
        return (FaqDetailViewModel) this.arguments.get("viewModel");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && getClass() == object.getClass()) {
            FaqDetailFragmentArgs that = (FaqDetailFragmentArgs) object;
            // Key presence is compared before the values, so an instance holding the key and one
            // without it are never equal, even if both getters return null.
            if (this.arguments.containsKey("viewModel") != that.arguments.containsKey("viewModel")) {
                return false;
            }
            return getViewModel() == null ? that.getViewModel() == null : getViewModel().equals(that.getViewModel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is 31 plus the viewModel's hash, or plain 31 when it is null, which matches the
        // value-only equals.
        return ((1 * 31) + (getViewModel() != null ? getViewModel().hashCode() : 0));
    }

    @Override
    public String toString() {
        return "FAQDetailFragmentArgs{viewModel=" + getViewModel() + "}";
    }
}
