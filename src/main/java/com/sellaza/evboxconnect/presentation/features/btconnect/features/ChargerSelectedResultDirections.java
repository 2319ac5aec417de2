/*
 * Builds the navigation action from the charger-selected result screen back to the
 * charger-selected fragment, carrying one required viewModel. The value is stored in a private map
 * at construction. getArguments later writes it into a Bundle under the same "viewModel" key that
 * ChargerSelectedFragmentArgs.fromBundle reads on the receiving side. The nested class is created
 * only through actionToChargerSelectedFragment, because its constructor is private.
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
public class ChargerSelectedResultDirections {
  /**
   * Passes the viewModel straight to the private constructor, which rejects null.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public static ActionChargerSelectedResultToChargerSelectedFragment actionToChargerSelectedFragment(
      @NonNull DeviceSelectedViewModel viewModel) {
    return new ActionChargerSelectedResultToChargerSelectedFragment(viewModel);
  }

  public static class ActionChargerSelectedResultToChargerSelectedFragment implements NavDirections {
    /**
     * Receives its single entry in the constructor and is never changed afterwards.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionChargerSelectedResultToChargerSelectedFragment(
        @NonNull DeviceSelectedViewModel viewModel) {
      // The null check runs despite @NonNull, because that annotation is not enforced at run time.
      if (viewModel == null) {
        throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("viewModel", viewModel);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on every call, so callers can change it without touching this
      // action.
      Bundle __result = new Bundle();
      if (arguments.containsKey("viewModel")) {
        DeviceSelectedViewModel viewModel = (DeviceSelectedViewModel) arguments.get("viewModel");
        // The Parcelable path is tried first and also takes a null value, since a null needs no
        // serialization. The constructor forbids null, so here that case does not arise.
        if (Parcelable.class.isAssignableFrom(DeviceSelectedViewModel.class) || viewModel == null) {
          __result.putParcelable("viewModel", (Parcelable) Parcelable.class.cast(viewModel));
        } else if (Serializable.class.isAssignableFrom(DeviceSelectedViewModel.class)) {
          // Used only when the type is Serializable but not Parcelable.
          __result.putSerializable("viewModel", (Serializable) Serializable.class.cast(viewModel));
        } else {
          // Fails at navigation time for a type that can't be put in a Bundle at all.
          throw new UnsupportedOperationException(DeviceSelectedViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return R.id.action_chargerSelectedResult_to_chargerSelectedFragment;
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
      ActionChargerSelectedResultToChargerSelectedFragment that = (ActionChargerSelectedResultToChargerSelectedFragment) object;
      if (arguments.containsKey("viewModel") != that.arguments.containsKey("viewModel")) {
        return false;
      }
      // Compares values with null safety: two nulls are equal, and one null against a non-null
      // value is not.
      if (getViewModel() != null ? !getViewModel().equals(that.getViewModel()) : that.getViewModel() != null) {
        return false;
      }
      // The action id is a fixed constant of this class, so this test passes for any two instances
      // that get this far.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getViewModel() != null ? getViewModel().hashCode() : 0);
      // The id is mixed in after the value. With a viewModel hash of 7 the result is 31 * (31 + 7)
      // + actionId, which is 1178 + actionId.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChargerSelectedResultToChargerSelectedFragment("
          + "actionId=" + getActionId()
          + "){"
          + "viewModel=" + getViewModel()
          + "}";
    }
  }
}
