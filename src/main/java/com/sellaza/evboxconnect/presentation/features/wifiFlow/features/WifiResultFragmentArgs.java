/*
 * Reads the wifi result screen's arguments from a navigation Bundle, requiring a non-null
 * WifiConnectionResult under connectionResult. fromBundle is the only way to create an instance.
 * It validates key presence, the declared type and the value, and throws instead of returning a
 * partially filled object.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class WifiResultFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private WifiResultFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static WifiResultFragmentArgs fromBundle(Bundle bundle) {
    WifiResultFragmentArgs __result = new WifiResultFragmentArgs();
    // The Bundle's class loader is set to the app's loader so that a Parcelable or Serializable
    // value of an app class can be unpacked.
    bundle.setClassLoader(WifiResultFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("connectionResult")) {
      boolean isParcelable = Parcelable.class.isAssignableFrom(WifiConnectionResult.class);
      boolean isSerializable = Serializable.class.isAssignableFrom(WifiConnectionResult.class);
      // The declared type is checked before the value is read, so a class implementing neither
      // interface fails even when a value is present.
      if (!isParcelable && !isSerializable) {
        throw new UnsupportedOperationException(WifiConnectionResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // bundle.get returns whatever was stored, so a value of another type fails this cast with
      // ClassCastException.
      WifiConnectionResult connectionResult = (WifiConnectionResult) bundle.get("connectionResult");
      // A key mapped to null is rejected just like a missing key, but with a different message.
      if (connectionResult == null) {
        throw new IllegalArgumentException("Argument \"connectionResult\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("connectionResult", connectionResult);
    } else {
      // No default exists, so a Bundle without the key cannot produce an instance.
      throw new IllegalArgumentException("Required argument \"connectionResult\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public WifiConnectionResult getConnectionResult() {
    return (WifiConnectionResult) arguments.get("connectionResult");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass())
      return false;
    WifiResultFragmentArgs that = (WifiResultFragmentArgs) object;
    if (arguments.containsKey("connectionResult") != that.arguments.containsKey("connectionResult")) {
      return false;
    }
    // Because fromBundle always stores a non-null value, equality reduces to
    // WifiConnectionResult.equals on the two results.
    if (getConnectionResult() != null ? !getConnectionResult().equals(that.getConnectionResult()) : that.getConnectionResult() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash is 31 + the result's hash. Unlike the directions classes, no action id is mixed in.
    result = 31 * result + (getConnectionResult() != null ? getConnectionResult().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WifiResultFragmentArgs{"
        + "connectionResult=" + getConnectionResult()
        + "}";
  }
}
