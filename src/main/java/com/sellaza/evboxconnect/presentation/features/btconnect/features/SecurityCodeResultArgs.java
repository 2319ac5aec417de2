/*
 * Rebuilds the required listResult argument from the Bundle passed to the security-code result
 * destination. A missing key or a null value is rejected with IllegalArgumentException. The value
 * is kept in a private map that backs the getter, equality, hashing and toString. Instances come
 * only from fromBundle, because the constructor is private.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class SecurityCodeResultArgs implements androidx.navigation.NavArgs {
  /**
   * Holds exactly one entry, "listResult", once fromBundle returns normally.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private SecurityCodeResultArgs() {
  }

  @SuppressWarnings("unchecked")
  public static SecurityCodeResultArgs fromBundle(Bundle bundle) {
    SecurityCodeResultArgs __result = new SecurityCodeResultArgs();
    // The class loader must be set before bundle.get, or app classes stored in the Bundle could
    // not be found.
    bundle.setClassLoader(SecurityCodeResultArgs.class.getClassLoader());
    if (bundle.containsKey("listResult")) {
      ChargerListResultValues listResult;
      // The test is on the declared type only, so either it always passes or it always throws,
      // whatever the Bundle holds.
      if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
        listResult = (ChargerListResultValues) bundle.get("listResult");
      } else {
        throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (listResult == null) {
        // A key that is present but null counts as bad input, not as a missing value. This can
        // happen when a sender stores null under the key.
        throw new IllegalArgumentException("Argument \"listResult\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("listResult", listResult);
    } else {
      // No default exists, so an absent key ends construction.
      throw new IllegalArgumentException("Required argument \"listResult\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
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
    SecurityCodeResultArgs that = (SecurityCodeResultArgs) object;
    // Both sides come from fromBundle and so always hold the key. The real comparison is the
    // equals call that follows.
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
    // A listResult hash of 5 gives 31 * 1 + 5 = 36. No action id is mixed in, unlike in the
    // direction classes.
    result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SecurityCodeResultArgs{"
        + "listResult=" + getListResult()
        + "}";
  }
}
