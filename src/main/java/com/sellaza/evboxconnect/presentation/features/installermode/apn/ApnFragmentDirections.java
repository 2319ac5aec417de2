/*
 * Builds the action from the APN screen to the APN provider entry screen, carrying the chosen
 * endpoint string. The value is checked for null when the action is built, then written to a
 * Bundle under the "selected_endpoint" key when navigation asks for the arguments. Equality and
 * hashing use both the endpoint and the action id.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.apn;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import java.util.HashMap;

public class ApnFragmentDirections {
    public static ActionApnToEnterApnProvider actionToProvider(String selectedEndpoint) {
        return new ActionApnToEnterApnProvider(selectedEndpoint);
    }

    public static class ActionApnToEnterApnProvider implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Rejecting null here means getSelectedEndpoint never returns null for an action made by
         * actionToProvider.
         */
        private ActionApnToEnterApnProvider(String selectedEndpoint) {
            if (selectedEndpoint != null) {
                this.arguments.put("selected_endpoint", selectedEndpoint);
                return;
            }
            throw new IllegalArgumentException("Argument \"selected_endpoint\" is marked as non-null but was passed a null value.");
        }

        @Override
        public int getActionId() {
            return R.id.action_APNFragment_to_enterAPNProviderFragment;
        }

        /**
         * The value is stored as a plain String. The receiving screen must read the same
         * "selected_endpoint" key, or it will find nothing there.
         */
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("selected_endpoint")) {
                __result.putString("selected_endpoint", (String) this.arguments.get("selected_endpoint"));
            }
            return __result;
        }

        public String getSelectedEndpoint() {
            return (String) this.arguments.get("selected_endpoint");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                ActionApnToEnterApnProvider that = (ActionApnToEnterApnProvider) object;
                if (this.arguments.containsKey("selected_endpoint") != that.arguments.containsKey("selected_endpoint")) {
                    return false;
                }
                // Strings are compared with equals rather than identity, so two actions built from
                // separate but equal endpoint strings are equal.
                if (getSelectedEndpoint() == null ? that.getSelectedEndpoint() != null : !getSelectedEndpoint().equals(that.getSelectedEndpoint())) {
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
            // For example, an endpoint hash of 10 and an action id of 3 give 31 × (31 + 10) + 3 =
            // 1274.
            return ((31 * ((1 * 31) + (getSelectedEndpoint() != null ? getSelectedEndpoint().hashCode() : 0))) + getActionId());
        }

        @Override
        public String toString() {
            return "ActionAPNFragmentToEnterAPNProviderFragment(actionId=" + getActionId() + "){selectedEndpoint=" + getSelectedEndpoint() + "}";
        }
    }
}
