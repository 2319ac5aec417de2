/*
 * Reads the required listResult argument on the receiving side of the select charger success
 * action, which stores a ChargerListResultValues under the same "listResult" key. fromBundle is
 * the only factory, and it rejects a missing key or a null value with IllegalArgumentException.
 * Every instance therefore holds one non-null result, which the getter, equals and hashCode read.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class ChargerListResultArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private ChargerListResultArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ChargerListResultArgs fromBundle(Bundle bundle) {
    ChargerListResultArgs result = new ChargerListResultArgs();
    // Setting the class loader before bundle.get lets the Bundle rebuild the parcelled
    // ChargerListResultValues.
    bundle.setClassLoader(ChargerListResultArgs.class.getClassLoader());
    if (bundle.containsKey("listResult")) {
      ChargerListResultValues listResult;
      // Decided by the declared class, so the answer never changes between calls; a stored value
      // of another type fails the cast with ClassCastException.
      if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
        listResult = (ChargerListResultValues) bundle.get("listResult");
      } else {
        throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (listResult == null) {
        throw new IllegalArgumentException("Argument \"listResult\" is marked as non-null but was passed a null value.");
      }
      result.arguments.put("listResult", listResult);
    } else {
      throw new IllegalArgumentException("Required argument \"listResult\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public ChargerListResultValues getListResult() {
    return (ChargerListResultValues) arguments.get("listResult");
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
    ChargerListResultArgs that = (ChargerListResultArgs) object;
    if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
      return false;
    }
    if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: a result with hash 7 gives 31 * 1 + 7 = 38; unlike the direction classes, no action
    // id is mixed in.
    result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChargerListResultArgs{"
        + "listResult=" + getListResult()
        + "}";
  }
}
