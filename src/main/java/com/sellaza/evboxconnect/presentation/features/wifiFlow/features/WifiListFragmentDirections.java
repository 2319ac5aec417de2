/*
 * Builds the navigation action from the wifi list screen to a basic result screen, carrying one
 * required BasicResultViewModel argument. The static factory forwards to a private constructor
 * that rejects null and stores the value under viewModel. getArguments later packs it into a
 * Bundle as Parcelable or Serializable, depending on how BasicResultViewModel is declared. equals
 * and hashCode combine that value with the action id.
 */
package com.sellaza.evboxconnect.presentation.features.wifiFlow.features;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;
import com.sellaza.evboxconnect.presentation.common.base.BasicResultViewModel;

import java.io.Serializable;
import java.util.HashMap;

public class WifiListFragmentDirections {

  public static ToBasicResultFragment2Action toBasicResultFragment2(
          BasicResultViewModel viewModel) {
    return new ToBasicResultFragment2Action(viewModel);
  }

  public static class ToBasicResultFragment2Action implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ToBasicResultFragment2Action(BasicResultViewModel viewModel) {
      // Rejecting null here means every instance holds a non-null view model, which the later
      // branches rely on.
      if (viewModel == null) {
        throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("viewModel", viewModel);
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The only constructor always stores the key, so this check always passes.
      if (arguments.containsKey("viewModel")) {
        BasicResultViewModel viewModel = (BasicResultViewModel) arguments.get("viewModel");
        // The branch is chosen from BasicResultViewModel's declared interfaces, not the runtime
        // object. Since null is rejected at construction, the null test never selects this branch.
        if (Parcelable.class.isAssignableFrom(BasicResultViewModel.class) || viewModel == null) {
          __outBundle.putParcelable("viewModel", (Parcelable) Parcelable.class.cast(viewModel));
        } else if(Serializable.class.isAssignableFrom(BasicResultViewModel.class)) {
          // Used when the class is Serializable but not Parcelable; Parcelable wins when a class
          // implements both.
          __outBundle.putSerializable("viewModel", (Serializable) Serializable.class.cast(viewModel));
        } else {
          // If BasicResultViewModel implements neither interface, every getArguments call throws,
          // so the action can be built but navigating with it fails.
          throw new UnsupportedOperationException(BasicResultViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_wifiListFragment_to_basicResultFragment2;
    }

    /**
     * This returns the same reference that was passed to the factory.
     */
    public BasicResultViewModel getViewModel() {
      return (BasicResultViewModel) arguments.get("viewModel");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass())
        return false;
      ToBasicResultFragment2Action that = (ToBasicResultFragment2Action) object;
      if (arguments.containsKey("viewModel") != that.arguments.containsKey("viewModel")) {
        return false;
      }
      // Equality delegates to BasicResultViewModel.equals, so two actions match only if that class
      // treats their view models as equal.
      if (getViewModel() != null ? !getViewModel().equals(that.getViewModel()) : that.getViewModel() != null) {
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
      // For example, a view model hash h and action id a give 961 + 31h + a, with overflow
      // wrapping.
      result = 31 * result + (getViewModel() != null ? getViewModel().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionWifiListFragmentToBasicResultFragment2(actionId=" + getActionId() + "){"
          + "viewModel=" + getViewModel()
          + "}";
    }
  }
}
