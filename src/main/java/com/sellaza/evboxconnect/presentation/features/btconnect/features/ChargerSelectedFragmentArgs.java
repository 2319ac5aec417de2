/*
 * Turns the Bundle handed to the charger-selected destination back into a typed object holding one
 * required viewModel argument. A missing key or a null value is rejected. The value is kept in a
 * private map that backs the getter, equals, hashCode and toString. fromBundle is the only way to
 * get an instance, because the constructor is private.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class ChargerSelectedFragmentArgs implements androidx.navigation.NavArgs {
  /**
   * Holds at most the "viewModel" key. Only fromBundle fills it, so every instance holds a
   * non-null value under that key.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private ChargerSelectedFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ChargerSelectedFragmentArgs fromBundle(Bundle bundle) {
    ChargerSelectedFragmentArgs __result = new ChargerSelectedFragmentArgs();
    // The class loader is set before any read so that a Parcelable or Serializable of an app class
    // can be rebuilt by bundle.get.
    bundle.setClassLoader(ChargerSelectedFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("viewModel")) {
      DeviceSelectedViewModel viewModel;
      // Both checks test the declared class, not the stored value, so every call takes the same
      // branch. A type that is neither Parcelable nor Serializable fails here before the Bundle is
      // read.
      if (Parcelable.class.isAssignableFrom(DeviceSelectedViewModel.class) || Serializable.class.isAssignableFrom(DeviceSelectedViewModel.class)) {
        viewModel = (DeviceSelectedViewModel) bundle.get("viewModel");
      } else {
        throw new UnsupportedOperationException(DeviceSelectedViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (viewModel == null) {
        throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("viewModel", viewModel);
    } else {
      // An absent key is an error rather than a default, because this argument has no fallback
      // value.
      throw new IllegalArgumentException("Required argument \"viewModel\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public DeviceSelectedViewModel getViewModel() {
    return (DeviceSelectedViewModel) arguments.get("viewModel");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ChargerSelectedFragmentArgs that = (ChargerSelectedFragmentArgs) object;
    // Key presence is compared first. As built by fromBundle, both sides always have the key, so
    // the value check below decides.
    if (arguments.containsKey("viewModel") != that.arguments.containsKey("viewModel")) {
      return false;
    }
    if (getViewModel() != null ? !getViewModel().equals(that.getViewModel()) : that.getViewModel() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Starts from 1 and folds in the value hash. A viewModel hash of 7 gives 31 * 1 + 7 = 38.
    result = 31 * result + (getViewModel() != null ? getViewModel().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChargerSelectedFragmentArgs{"
        + "viewModel=" + getViewModel()
        + "}";
  }
}
