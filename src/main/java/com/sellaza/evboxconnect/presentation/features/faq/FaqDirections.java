/*
 * Builds the navigation actions that leave the FAQ screen. globalAction hands off to another
 * FaqDirections class, and actionFaqToFaqDetail wraps a required FaqDetailViewModel in an action
 * that writes it into a Bundle under the "viewModel" key. That key is the one
 * FaqDetailFragmentArgs.fromBundle reads back.
 */
package com.sellaza.evboxconnect.presentation.features.faq;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class FaqDirections {
    /**
     * Global action into the FAQ screen, delegated to the root FaqDirections so all callers share one
     * target.
     */
    public static NavDirections globalAction() {
        return com.sellaza.evboxconnect.FaqDirections.toFaqFragment();
    }

    /**
     * Passing null fails at once in the constructor with IllegalArgumentException, not later when
     * navigation reads the arguments.
     */
    public static ActionFaqToFaqDetail actionFaqToFaqDetail(FaqDetailViewModel viewModel) {
        return new ActionFaqToFaqDetail(viewModel);
    }

    public static class ActionFaqToFaqDetail implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * The constructor is private, so the factory method is the only way in, and the map always
         * holds a non-null viewModel.
         */
        private ActionFaqToFaqDetail(FaqDetailViewModel viewModel) {
            if (viewModel != null) {
                this.arguments.put("viewModel", viewModel);
                return;
            }
            throw new IllegalArgumentException("Argument \"viewModel\" is marked as non-null but was passed a null value.");
        }

        @Override
        public int getActionId() {
            return R.id.action_FAQFragment_to_FAQDetailFragment;
        }

        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("viewModel")) {
                FaqDetailViewModel viewModel = (FaqDetailViewModel) this.arguments.get("viewModel");
                // Parcelable is tried before Serializable, so a type that implements both is
                // always parcelled. A null value would also go through putParcelable, although the
                // constructor never stores null.
                if (Parcelable.class.isAssignableFrom(FaqDetailViewModel.class) || viewModel == null) {
                    __result.putParcelable("viewModel", (Parcelable) Parcelable.class.cast(viewModel));
                } else if (Serializable.class.isAssignableFrom(FaqDetailViewModel.class)) {
                    __result.putSerializable("viewModel", (Serializable) Serializable.class.cast(viewModel));
                } else {
                    throw new UnsupportedOperationException(FaqDetailViewModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        public FaqDetailViewModel getViewModel() {
            return (FaqDetailViewModel) this.arguments.get("viewModel");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                ActionFaqToFaqDetail that = (ActionFaqToFaqDetail) object;
                if (this.arguments.containsKey("viewModel") != that.arguments.containsKey("viewModel")) {
                    return false;
                }
                // Two actions are equal only when their viewModels are equal and their action ids
                // match.
                if (getViewModel() == null ? that.getViewModel() != null : !getViewModel().equals(that.getViewModel())) {
                    return false;
                }
                if (getActionId() == that.getActionId()) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash mixes the value hash with the action id. For example, a viewModel hash of 5
            // and an action id of 7 give 31 × (31 + 5) + 7 = 1123.
            return ((31 * ((1 * 31) + (getViewModel() != null ? getViewModel().hashCode() : 0))) + getActionId());
        }

        @Override
        public String toString() {
            return "ActionFAQFragmentToFAQDetailFragment(actionId=" + getActionId() + "){viewModel=" + getViewModel() + "}";
        }
    }
}
