/*
 * Builds the four navigation actions that leave the select charger screen: one success action
 * carrying a ChargerListResultValues and three failure actions with no arguments. Each is a small
 * NavDirections class holding a private argument map and a fixed action id, with equals, hashCode
 * and toString over both; the navigation controller reads getActionId and getArguments. All four
 * store and read the "listResult" key, but only ActionToListSuccess ever puts a value there. For
 * the three failure actions the map therefore stays empty, getArguments returns an empty Bundle
 * and getListResult returns null.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.HashMap;

public class ChargerListFragmentDirections {

  /**
   * A null argument makes the constructor throw IllegalArgumentException rather than build an
   * action without a result.
   */
  @NotNull
  public static ActionToListSuccess actionListSuccess(@NotNull ChargerListResultValues listResult) {
    return new ActionToListSuccess(listResult);
  }

  @NotNull
  public static ActionToBluetoothOffFailure actionBluetoothOffFailure() {
    return new ActionToBluetoothOffFailure();
  }

  @NotNull
  public static ActionToConnectionFailure actionConnectionFailure() {
    return new ActionToConnectionFailure();
  }

  @NotNull
  public static ActionToBluetoothNotFound actionBluetoothNotFound() {
    return new ActionToBluetoothNotFound();
  }

  /**
   * Success action. The private constructor sets exactly one non-null entry in its map, so
   * getListResult never returns null for it.
   */
  public static class ActionToListSuccess implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      // The key is always present here, so the Bundle always gets the result; the receiving screen
      // reads it back under the same key in ChargerListResultArgs.fromBundle.
      if (this.arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) this.arguments.get("listResult");
        // Which put method runs depends on the declared class, not the value: Parcelable is tried
        // first, then Serializable. A class implementing neither throws
        // UnsupportedOperationException when the controller asks for the arguments, not when the
        // action is built.
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public ChargerListResultValues getListResult() {
      return (ChargerListResultValues) this.arguments.get("listResult");
    }

    @Override
    public int getActionId() {
      return R.id.action_selectChargerFragment_to_chargerListSuccess;
    }

    private ActionToListSuccess(@NotNull ChargerListResultValues listResult) {
      super();
      if (listResult == null) {
        throw new IllegalArgumentException("Argument \"listResult\" is marked as non-null but was passed a null value.");
      } else {
        this.arguments.put("listResult", listResult);
      }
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
      ChargerListFragmentDirections.ActionToListSuccess that = (ChargerListFragmentDirections.ActionToListSuccess) object;
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      // Compares with nulls allowed: two null results count as equal, and a non-null result hands
      // off to ChargerListResultValues.equals.
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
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
      // Example: a result with hash 7 and action id a gives 31 * (31 + 7) + a = 1178 + a.
      result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSelectChargerFragmentToChargerListSuccess("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }

  /**
   * Failure action for the Bluetooth off case. Its constructor takes nothing and stores nothing,
   * so the map stays empty for the object's whole life.
   */
  public static class ActionToBluetoothOffFailure implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      // Never true for this class, so the method always returns an empty Bundle and the
      // destination gets no listResult.
      if (this.arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) this.arguments.get("listResult");
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    public ChargerListResultValues getListResult() {
      return (ChargerListResultValues) this.arguments.get("listResult");
    }

    @Override
    public int getActionId() {
      return R.id.action_selectChargerFragment_to_chargerListBluetoothOffFailure;
    }

    private ActionToBluetoothOffFailure() {
      super();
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
      ChargerListFragmentDirections.ActionToBluetoothOffFailure that = (ChargerListFragmentDirections.ActionToBluetoothOffFailure) object;
      // Both maps are empty, so this check and the next both pass. Since the action id is fixed
      // per class, any two instances of this class are equal.
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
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
      // With an empty map this is 31 * (31 + 0) + a = 961 + a for action id a, the same for every
      // instance.
      result = 31 * result + (getListResult() != null ? getListResult().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSelectChargerFragmentToChargerListBluetoothOffFailure("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }

  /**
   * Failure action for the connection failure case, built the same way as
   * ActionToBluetoothOffFailure: no arguments, an empty map, an empty Bundle, and equality decided
   * by class alone.
   */
  public static class ActionToConnectionFailure implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (this.arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) this.arguments.get("listResult");
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    public ChargerListResultValues getListResult() {
      return (ChargerListResultValues) this.arguments.get("listResult");
    }

    @Override
    public int getActionId() {
      // The controller uses this id to pick the destination; every other member behaves exactly as
      // in the Bluetooth off action.
      return R.id.action_selectChargerFragment_to_chargerListConnectionFailure;
    }

    private ActionToConnectionFailure() {
      super();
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
      ChargerListFragmentDirections.ActionToConnectionFailure that = (ChargerListFragmentDirections.ActionToConnectionFailure) object;
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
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
      return "ActionSelectChargerFragmentToChargerListConnectionFailure("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }

  /**
   * Failure action for the Bluetooth not found case, with the same empty-argument behavior as the
   * other two failure actions.
   */
  public static class ActionToBluetoothNotFound implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (this.arguments.containsKey("listResult")) {
        ChargerListResultValues listResult = (ChargerListResultValues) this.arguments.get("listResult");
        if (Parcelable.class.isAssignableFrom(ChargerListResultValues.class) || listResult == null) {
          result.putParcelable("listResult", (Parcelable) Parcelable.class.cast(listResult));
        } else if (Serializable.class.isAssignableFrom(ChargerListResultValues.class)) {
          result.putSerializable("listResult", (Serializable) Serializable.class.cast(listResult));
        } else {
          throw new UnsupportedOperationException(ChargerListResultValues.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    public ChargerListResultValues getListResult() {
      return (ChargerListResultValues) this.arguments.get("listResult");
    }

    @Override
    public int getActionId() {
      // The controller looks this id up from its current destination; if no action or destination
      // there has that id, navigate throws IllegalArgumentException.
      return R.id.action_selectChargerFragment_to_chargerListBluetoothNotFound;
    }

    private ActionToBluetoothNotFound() {
      super();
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
      ChargerListFragmentDirections.ActionToBluetoothNotFound that = (ChargerListFragmentDirections.ActionToBluetoothNotFound) object;
      if (arguments.containsKey("listResult") != that.arguments.containsKey("listResult")) {
        return false;
      }
      if (getListResult() != null ? !getListResult().equals(that.getListResult()) : that.getListResult() != null) {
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
      // Follows the same text form as the other actions: source and target screen names, the
      // action id, then the always-null listResult.
      return "ActionSelectChargerFragmentToChargerListBluetoothNotFound("
          + "actionId=" + getActionId()
          + "){"
          + "listResult=" + getListResult()
          + "}";
    }
  }
}
