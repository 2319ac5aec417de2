/*
 * Builds the navigation actions that leave the charger cache list screen. Four factories return
 * fixed actions with no arguments, the FAQ one by handing off to the shared FaqDirections.
 * actionChargerSelected instead wraps a DeviceSelectedViewModel in ActionToChargerSelected. That
 * class keeps the view model in a map and packs it into a Bundle under the "viewModel" key when
 * the navigation controller asks for its arguments.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.deviceList.cache;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.FaqDirections;
import com.sellaza.evboxconnect.R;
import com.sellaza.evboxconnect.presentation.features.btconnect.features.DeviceSelectedViewModel;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.HashMap;

public class ChargerCacheListFragmentDirections {

  @NotNull
  public static ActionToChargerSelected actionChargerSelected(@NotNull DeviceSelectedViewModel viewModel) {
    return new ActionToChargerSelected(viewModel);
  }

  @NotNull
  public static NavDirections actionChargerSearch() {
    return new ActionOnlyNavDirections(R.id.action_chargerCacheListFragment_to_chargerSearchFragment);
  }

  @NotNull
  public static NavDirections actionFetching() {
    return new ActionOnlyNavDirections(R.id.action_chargerCacheListFragment_to_fetchingFragment);
  }

  /**
   * The FAQ action reuses the shared FAQ direction rather than an action defined for this screen.
   */
  @NotNull
  public static NavDirections actionFaq() {
    return FaqDirections.toFaqFragment();
  }

  @NotNull
  public static NavDirections actionSuccess() {
    return new ActionOnlyNavDirections(R.id.action_chargerCacheListFragment_to_chargerCacheListFragmentSuccess);
  }

  /**
   * Action to the charger selected screen. The private constructor makes actionChargerSelected the
   * only way to create it, and because it rejects a null view model, the map always holds one
   * non-null entry.
   */
  public static class ActionToChargerSelected implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (this.arguments.containsKey("viewModel")) {
        DeviceSelectedViewModel viewModel = (DeviceSelectedViewModel) this.arguments.get("viewModel");
        // The type checks are on the declared class, so Parcelable is used when the class
        // implements both interfaces. A class implementing neither makes getArguments throw when
        // navigation happens, not when the action is built.
        if (Parcelable.class.isAssignableFrom(DeviceSelectedViewModel.class) || viewModel == null) {
          result.putParcelable("viewModel", (Parcelable) Parcelable.class.cast(viewModel));
        } else if (Serializable.class.isAssignableFrom(DeviceSelectedViewModel.class)) {
          result.putSerializable("viewModel", (Serializable) Serializable.class.cast(viewModel));
        } else {
          throw new UnsupportedOperationException(DeviceSelectedViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public DeviceSelectedViewModel getViewModel() {
      // Marked non-null, which holds because the constructor refuses null.
      return (DeviceSelectedViewModel) this.arguments.get("viewModel");
    }

    @Override
    public int getActionId() {
      return R.id.action_chargerCacheListFragment_to_chargerSelectedFragment;
    }

    private ActionToChargerSelected(@NotNull final DeviceSelectedViewModel viewModel) {
      super();
      if (viewModel == null) {
        throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
      } else {
        this.arguments.put("viewModel", viewModel);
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
      ChargerCacheListFragmentDirections.ActionToChargerSelected that = (ChargerCacheListFragmentDirections.ActionToChargerSelected) object;
      if (arguments.containsKey("viewModel") != that.arguments.containsKey("viewModel")) {
        return false;
      }
      if (getViewModel() != null ? !getViewModel().equals(that.getViewModel()) : that.getViewModel() != null) {
        return false;
      }
      // The action id is constant for the class, so two instances always agree on it and only the
      // view model decides equality.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getViewModel() != null ? getViewModel().hashCode() : 0);
      // With view model hash h and action id a, this yields 31 * (31 + h) + a; for h = 2 and a =
      // 100, that is 31 * 33 + 100 = 1123.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The text names the action by its source and target screens rather than by this class name.
      return "ActionChargerCacheListFragmentToChargerSelectedFragment("
          + "actionId=" + getActionId()
          + "){"
          + "viewModel=" + getViewModel()
          + "}";
    }

  }
}
