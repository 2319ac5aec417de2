/*
 * Builds the actions that leave the current setting screen. One is argument-free and goes to the
 * max current screen. The other carries a required ChargingCurrentValue into the charging current
 * list, under the "chargingCurrentValue" key that ChargingCurrentSelectListFragmentArgs.fromBundle
 * reads. The value is checked for null when the action is built and is turned into a Bundle only
 * when navigation calls getArguments.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class CurrentSettingFragmentDirections {
    /**
     * No value is passed to the max current screen, so the returned directions carry an empty
     * argument Bundle.
     */
    public static NavDirections actionToMaxCurrentSetting() {
        return new ActionOnlyNavDirections(R.id.action_currentSettingFragment_to_maxCurrentSettingFragment);
    }

    /**
     * This factory is the only way to create the action, since its constructor is private.
     */
    public static ActionCurrentSettingToChargingCurrentSelectList actionToChargingCurrentSelectList(ChargingCurrentValue chargingCurrentValue) {
        return new ActionCurrentSettingToChargingCurrentSelectList(chargingCurrentValue);
    }

    public static class ActionCurrentSettingToChargingCurrentSelectList implements NavDirections {
        private final HashMap arguments = new HashMap();

        /**
         * Failing here on null keeps the receiving fromBundle from reaching its own null check
         * with this value.
         */
        private ActionCurrentSettingToChargingCurrentSelectList(ChargingCurrentValue chargingCurrentValue) {
            if (chargingCurrentValue != null) {
                this.arguments.put("chargingCurrentValue", chargingCurrentValue);
                return;
            }
            throw new IllegalArgumentException("Argument \"chargingCurrentValue\" is marked as non-null but was passed a null value.");
        }

        @Override
        public int getActionId() {
            return R.id.action_currentSettingFragment_to_chargingCurrentSelectList;
        }

        @Override
        public Bundle getArguments() {
            // A fresh Bundle is built on each call, so later changes to the returned Bundle do not
            // affect this action.
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("chargingCurrentValue")) {
                ChargingCurrentValue chargingCurrentValue = (ChargingCurrentValue) this.arguments.get("chargingCurrentValue");
                // Parcelable wins when the type implements both interfaces. If
                // ChargingCurrentValue implements neither, this call throws
                // UnsupportedOperationException instead of navigating.
                if (Parcelable.class.isAssignableFrom(ChargingCurrentValue.class) || chargingCurrentValue == null) {
                    __result.putParcelable("chargingCurrentValue", (Parcelable) Parcelable.class.cast(chargingCurrentValue));
                } else if (Serializable.class.isAssignableFrom(ChargingCurrentValue.class)) {
                    __result.putSerializable("chargingCurrentValue", (Serializable) Serializable.class.cast(chargingCurrentValue));
                } else {
                    throw new UnsupportedOperationException(ChargingCurrentValue.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            return __result;
        }

        public ChargingCurrentValue getChargingCurrentValue() {
            return (ChargingCurrentValue) this.arguments.get("chargingCurrentValue");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object != null && getClass() == object.getClass()) {
                ActionCurrentSettingToChargingCurrentSelectList that = (ActionCurrentSettingToChargingCurrentSelectList) object;
                if (this.arguments.containsKey("chargingCurrentValue") != that.arguments.containsKey("chargingCurrentValue")) {
                    return false;
                }
                // Equality needs both the same value and the same action id. That makes it
                // consistent with hashCode, which combines the same two fields.
                if (getChargingCurrentValue() == null ? that.getChargingCurrentValue() != null : !getChargingCurrentValue().equals(that.getChargingCurrentValue())) {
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
            // For example, a value hash of 2 and an action id of 4 give 31 × (31 + 2) + 4 = 1027.
            return ((31 * ((1 * 31) + (getChargingCurrentValue() != null ? getChargingCurrentValue().hashCode() : 0))) + getActionId());
        }

        @Override
        public String toString() {
            return "ActionCurrentSettingFragmentToChargingCurrentSelectList(actionId=" + getActionId() + "){chargingCurrentValue=" + getChargingCurrentValue() + "}";
        }
    }
}
