/*
 * Offers three navigation actions out of the security-code screen, one for each outcome: success,
 * wrong PIN and Bluetooth device not found. Each outcome has its own nested NavDirections class
 * with a fixed action id. Each class can write an optional listResult entry from a private map
 * into the outgoing Bundle, under the key that SecurityCodeResultArgs.fromBundle reads. The
 * factory methods take no arguments, and the private constructors store nothing, so the maps start
 * empty.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class SecurityCodeFragmentDirections {
  @SuppressWarnings("unchecked")
  @NonNull
  public static ActionSecurityCodeFragmentToSecurityCodeResultWrongPin actionToSecurityCodeResultWrongPin(
      ) {
    // The factories differ only in which nested class they create, and so only in the action id
    // sent to the navigator.
    return new ActionSecurityCodeFragmentToSecurityCodeResultWrongPin();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ActionSecurityCodeFragmentToSecurityCodeResultSuccess actionToSecurityCodeResultSuccess(
      ) {
    return new ActionSecurityCodeFragmentToSecurityCodeResultSuccess();
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound actionToSecurityCodeResultBTNotFound(
      ) {
    return new ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound();
  }

  /**
   * The action taken after the security code is accepted.
   */
  public static class ActionSecurityCodeFragmentToSecurityCodeResultSuccess implements NavDirections {
    /**
     * Starts empty. Nothing in this class adds a listResult entry, so getArguments skips its
     * branch and returns an empty Bundle.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionSecurityCodeFragmentToSecurityCodeResultSuccess() {
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) arguments.get("listResult");
        // The Parcelable branch is chosen by the declared class, or for a null value, which
        // putParcelable stores without any serialization.
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          __result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          __result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          // Reached only when ChargerListResultValues is neither Parcelable nor Serializable, and
          // then only if the key is present.
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_securityCodeFragment_to_securityCodeResultSuccess;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ChargerListResultValues getListResult() {
      // Reads straight from the map, so this returns null whenever the map has no listResult key.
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
      ActionSecurityCodeFragmentToSecurityCodeResultSuccess that = (ActionSecurityCodeFragmentToSecurityCodeResultSuccess) object;
      // An instance with the key is unequal to one without it, even when the stored value is null.
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
        return false;
      }
      // Always equal here, because the id comes from a constant and the classes already match.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With no listResult the value term is 0, so the result is 31 * 31 + actionId, which is 961
      // + actionId.
      result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The text shows the numeric action id and then the argument map, for example ending in
      // "listResult=null" when nothing is stored.
      return "ActionSecurityCodeFragmentToSecurityCodeResultSuccess("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }

  /**
   * The action taken when the entered PIN is rejected. It shares the success action's layout and
   * key name but has its own action id.
   */
  public static class ActionSecurityCodeFragmentToSecurityCodeResultWrongPin implements NavDirections {
    /**
     * Like the success action, it gets no entry in its constructor, so a new instance holds no
     * listResult.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionSecurityCodeFragmentToSecurityCodeResultWrongPin() {
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) arguments.get("listResult");
        // The same serialization choice as in the success action: Parcelable first, then
        // Serializable, otherwise fail.
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          __result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          __result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_securityCodeFragment_to_securityCodeResultWrongPin;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ChargerListResultValues getListResult() {
      // The result depends on whether a listResult was put in the map, and is null when none was.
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
      ActionSecurityCodeFragmentToSecurityCodeResultWrongPin that = (ActionSecurityCodeFragmentToSecurityCodeResultWrongPin) object;
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
        return false;
      }
      // Because the class check above already matches, two wrong-PIN actions differ only by their
      // listResult.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The same two-step fold as in the other actions. Different action ids keep instances with
      // equal lists apart in hash-based collections.
      result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSecurityCodeFragmentToSecurityCodeResultWrongPin("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }

  /**
   * The action taken when the charger's Bluetooth device can't be found during the security-code
   * step.
   */
  public static class ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound implements NavDirections {
    /**
     * Empty at construction, like the other two outcome actions.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound() {
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) arguments.get("listResult");
        // A null stored value goes to putParcelable, so the receiver finds the key present but
        // null. SecurityCodeResultArgs.fromBundle rejects that case.
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          __result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          __result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      // This action id is the only thing that sets this class apart from the other two outcome
      // actions at run time.
      return R.id.action_securityCodeFragment_to_securityCodeResultBTNotFound;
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
      ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound that = (ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound) object;
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
        // Values are compared with equals, so two distinct but equal lists count as the same
        // action.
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
      result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSecurityCodeFragmentToSecurityCodeResultBTNotFound("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }
}
