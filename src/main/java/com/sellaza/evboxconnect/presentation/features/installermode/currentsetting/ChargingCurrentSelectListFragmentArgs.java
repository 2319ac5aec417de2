/*
 * Rebuilds the charging current list screen's arguments from a navigation Bundle and exposes the
 * one required ChargingCurrentValue. It reads the "chargingCurrentValue" key that
 * CurrentSettingFragmentDirections writes, so both classes must use the same key. Instances come
 * only from fromBundle and compare by that value.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.currentsetting;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class ChargingCurrentSelectListFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private ChargingCurrentSelectListFragmentArgs() {
    }

    /**
     * A missing key, an unsupported value type and a null value each throw a separate exception.
     * On success the returned object always holds a non-null value.
     */
    public static ChargingCurrentSelectListFragmentArgs fromBundle(Bundle bundle) {
        ChargingCurrentSelectListFragmentArgs __result = new ChargingCurrentSelectListFragmentArgs();
        // Without the app's class loader, the Bundle may fail to unmarshal ChargingCurrentValue
        // when get is called.
        bundle.setClassLoader(ChargingCurrentSelectListFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("chargingCurrentValue")) {
            // This check tests the class, not the stored value, so its result is the same on every
            // call. It decides whether the cast below is attempted.
            if (Parcelable.class.isAssignableFrom(ChargingCurrentValue.class) || Serializable.class.isAssignableFrom(ChargingCurrentValue.class)) {
                // The cast relies on the sender having stored a ChargingCurrentValue under this
                // key. Any other type throws ClassCastException here.
                ChargingCurrentValue chargingCurrentValue = (ChargingCurrentValue) bundle.get("chargingCurrentValue");
                if (chargingCurrentValue != null) {
                    __result.arguments.put("chargingCurrentValue", chargingCurrentValue);
                    return __result;
                }
                throw new IllegalArgumentException("Argument \"chargingCurrentValue\" is marked as non-null but was passed a null value.");
            }
            throw new UnsupportedOperationException(ChargingCurrentValue.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
        throw new IllegalArgumentException("Required argument \"chargingCurrentValue\" is missing and does not have an android:defaultValue");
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
            ChargingCurrentSelectListFragmentArgs that = (ChargingCurrentSelectListFragmentArgs) object;
            // Key presence is compared before the values, so an empty args object never equals a
            // filled one.
            if (this.arguments.containsKey("chargingCurrentValue") != that.arguments.containsKey("chargingCurrentValue")) {
                return false;
            }
            return getChargingCurrentValue() == null ? that.getChargingCurrentValue() == null : getChargingCurrentValue().equals(that.getChargingCurrentValue());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is 31 plus the value's hash, or 31 when it is null, so it matches the
        // value-only equals.
        return ((1 * 31) + (getChargingCurrentValue() != null ? getChargingCurrentValue().hashCode() : 0));
    }

    @Override
    public String toString() {
        return "ChargingCurrentSelectListFragmentArgs{chargingCurrentValue=" + getChargingCurrentValue() + "}";
    }
}
