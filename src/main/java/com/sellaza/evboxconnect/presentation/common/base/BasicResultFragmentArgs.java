/*
 * Reads the single required viewModel argument out of a navigation Bundle and holds it for the
 * receiving fragment. The constructor is private, so fromBundle is the only way to get an
 * instance, and every instance holds a non-null value under the "viewModel" key. getViewModel,
 * equals, hashCode and toString all read that one entry.
 */
package com.sellaza.evboxconnect.presentation.common.base;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class BasicResultFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private BasicResultFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static BasicResultFragmentArgs fromBundle(Bundle bundle) {
    BasicResultFragmentArgs result = new BasicResultFragmentArgs();
    // Sets the class loader first so that bundle.get can rebuild the parcelled view model class
    // when it unpacks the value.
    bundle.setClassLoader(BasicResultFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("viewModel")) {
      BasicResultViewModel viewModel;
      // The check is on the declared class, not on the value, so it gives the same answer on every
      // call; a stored value of another type fails the cast with ClassCastException.
      if (Parcelable.class.isAssignableFrom(BasicResultViewModel.class) || Serializable.class.isAssignableFrom(BasicResultViewModel.class)) {
        viewModel = (BasicResultViewModel) bundle.get("viewModel");
      } else {
        throw new UnsupportedOperationException(BasicResultViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present but mapped to null is rejected just like a missing key, only with a
      // different message.
      if (viewModel == null) {
        throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
      }
      result.arguments.put("viewModel", viewModel);
    } else {
      throw new IllegalArgumentException("Required argument \"viewModel\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public BasicResultViewModel getViewModel() {
    return (BasicResultViewModel) arguments.get("viewModel");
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
    BasicResultFragmentArgs that = (BasicResultFragmentArgs) object;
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
    // Example: a view model with hash 10 gives 31 * 1 + 10 = 41; the null branch would give 31.
    result = 31 * result + (getViewModel() != null ? getViewModel().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BasicResultFragmentArgs{"
        + "viewModel=" + getViewModel()
        + "}";
  }
}
