/*
 * Builds the three navigation actions that leave the wifi connection screen, leading to success,
 * failure and authorization-incorrect destinations. Each action class has the same shape: a
 * private constructor reached through a static factory, an arguments map checked for an optional
 * connectionResult, and getArguments, equals, hashCode and toString built from that map and the
 * action id. The three classes differ only in action id and label. Nothing in them puts a value
 * into the map, so each Bundle they produce is empty.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class WifiConnectionFragmentDirections {

  public static ToSuccessAction toSuccess() {
    return new ToSuccessAction();
  }

  public static ToFailureAction toFailure() {
    return new ToFailureAction();
  }

  public static ToAuthorizationIncorrectAction toAuthorizationIncorrect() {
    return new ToAuthorizationIncorrectAction();
  }

  public static class ToSuccessAction implements NavDirections {
    /**
     * The argument store is keyed by name and stays empty after construction, so
     * getConnectionResult returns null.
     */
    private final HashMap arguments = new HashMap();

    private ToSuccessAction() {

    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // A missing key is skipped entirely, so the key is absent from the Bundle rather than mapped
      // to null.
      if (arguments.containsKey("connectionResult")) {
        WifiConnectionResult connectionResult = (WifiConnectionResult) arguments.get("connectionResult");
        // The type test looks at the declared class, not the stored object. A null value also
        // takes the Parcelable branch, where casting null succeeds and a null entry is stored.
        if (Parcelable.class.isAssignableFrom(WifiConnectionResult.class) || connectionResult == null) {
          __outBundle.putParcelable("connectionResult", (Parcelable) Parcelable.class.cast(connectionResult));
        } else if(Serializable.class.isAssignableFrom(WifiConnectionResult.class)) {
          // This branch is reached only when the declared class is not Parcelable but is
          // Serializable, and the value is non-null.
          __outBundle.putSerializable("connectionResult", (Serializable) Serializable.class.cast(connectionResult));
        } else {
          // A declared class implementing neither interface fails only when getArguments runs with
          // the key present, not when the action is built.
          throw new UnsupportedOperationException(WifiConnectionResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_wifiConnectionFragment_to_success;
    }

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
      ToSuccessAction that = (ToSuccessAction) object;
      // Key presence is checked before the values, so an action holding a null result differs from
      // one that never stored the key.
      if (arguments.containsKey("connectionResult") != that.arguments.containsKey("connectionResult")) {
        return false;
      }
      // The value comparison is null-safe: two nulls are equal, and null against non-null is not.
      if (getConnectionResult() != null ? !getConnectionResult().equals(that.getConnectionResult()) : that.getConnectionResult() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // For example, with no stored result the value term is 0, so the hash is 31*(31 + 0) + id,
      // which is 961 + id.
      result = 31 * result + (getConnectionResult() != null ? getConnectionResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionWifiConnectionFragmentToSuccess(actionId=" + getActionId() + "){"
          + "connectionResult=" + getConnectionResult()
          + "}";
    }
  }

  public static class ToFailureAction implements NavDirections {
    /**
     * The argument layout and Bundle rules are the same as in ToSuccessAction; only the action id
     * and the toString label differ.
     */
    private final HashMap arguments = new HashMap();

    private ToFailureAction() {

    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("connectionResult")) {
        WifiConnectionResult connectionResult = (WifiConnectionResult) arguments.get("connectionResult");
        // Parcelable is tried first, so a class implementing both interfaces is always stored as
        // Parcelable.
        if (Parcelable.class.isAssignableFrom(WifiConnectionResult.class) || connectionResult == null) {
          __outBundle.putParcelable("connectionResult", (Parcelable) Parcelable.class.cast(connectionResult));
        } else if(Serializable.class.isAssignableFrom(WifiConnectionResult.class)) {
          __outBundle.putSerializable("connectionResult", (Serializable) Serializable.class.cast(connectionResult));
        } else {
          throw new UnsupportedOperationException(WifiConnectionResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      // With both maps empty, this id is the only thing that separates a failure action from a
      // success action in hashCode.
      return R.id.action_wifiConnectionFragment_to_failure;
    }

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
      ToFailureAction that = (ToFailureAction) object;
      // Two failure actions with empty maps pass this check and the value check, so they are equal
      // whenever their ids match.
      if (arguments.containsKey("connectionResult") != that.arguments.containsKey("connectionResult")) {
        return false;
      }
      if (getConnectionResult() != null ? !getConnectionResult().equals(that.getConnectionResult()) : that.getConnectionResult() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With no stored result this also comes to 961 + id, so hashes differ from the success
      // action only through the id.
      result = 31 * result + (getConnectionResult() != null ? getConnectionResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionWifiConnectionFragmentToFailure(actionId=" + getActionId() + "){"
          + "connectionResult=" + getConnectionResult()
          + "}";
    }
  }

  public static class ToAuthorizationIncorrectAction implements NavDirections {
    /**
     * The same empty-map layout as the other two actions, so getArguments returns an empty Bundle
     * unless a value is added.
     */
    private final HashMap arguments = new HashMap();

    private ToAuthorizationIncorrectAction() {

    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("connectionResult")) {
        WifiConnectionResult connectionResult = (WifiConnectionResult) arguments.get("connectionResult");
        // As in the other actions, a null value goes to putParcelable regardless of the declared
        // interfaces.
        if (Parcelable.class.isAssignableFrom(WifiConnectionResult.class) || connectionResult == null) {
          __outBundle.putParcelable("connectionResult", (Parcelable) Parcelable.class.cast(connectionResult));
        } else if(Serializable.class.isAssignableFrom(WifiConnectionResult.class)) {
          __outBundle.putSerializable("connectionResult", (Serializable) Serializable.class.cast(connectionResult));
        } else {
          throw new UnsupportedOperationException(WifiConnectionResult.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      // The navigation component looks this id up from the current destination, so it must be
      // reachable from whichever screen calls navigate.
      return R.id.action_wifiConnecting_to_wifiAuthorizationIncorrect;
    }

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
      ToAuthorizationIncorrectAction that = (ToAuthorizationIncorrectAction) object;
      // The key presence check comes first so that absent and null-valued arguments stay distinct.
      if (arguments.containsKey("connectionResult") != that.arguments.containsKey("connectionResult")) {
        return false;
      }
      if (getConnectionResult() != null ? !getConnectionResult().equals(that.getConnectionResult()) : that.getConnectionResult() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The value term is 0 while the map is empty, leaving 961 + id.
      result = 31 * result + (getConnectionResult() != null ? getConnectionResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The label is fixed text and is used only for printing, never for comparison.
      return "ActionWifiConnectingToWifiAuthorizationIncorrect(actionId=" + getActionId() + "){"
          + "connectionResult=" + getConnectionResult()
          + "}";
    }
  }
}
