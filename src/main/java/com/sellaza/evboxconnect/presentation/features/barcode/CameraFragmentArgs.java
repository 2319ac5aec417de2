/*
 * Holds the camera screen's navigation arguments read from a Bundle: a required int graphId and an
 * optional boolean is2d. fromBundle is the only factory, and it always stores both keys, so the
 * getters, equals and hashCode unbox the stored values without meeting null.
 */
package com.sellaza.evboxconnect.presentation.features.barcode;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class CameraFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private CameraFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static CameraFragmentArgs fromBundle(Bundle bundle) {
    CameraFragmentArgs result = new CameraFragmentArgs();
    bundle.setClassLoader(CameraFragmentArgs.class.getClassLoader());
    // graphId is required and throws IllegalArgumentException when absent; is2d is optional and
    // defaults to false, the add card case.
    if (bundle.containsKey("graphId")) {
      int graphId;
      // Bundle.getInt returns 0 instead of throwing when the key holds a non-int value, so a
      // wrongly typed graphId is read as 0.
      graphId = bundle.getInt("graphId");
      result.arguments.put("graphId", graphId);
    } else {
      throw new IllegalArgumentException("Required argument \"graphId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("is2d")) {
      boolean is2d;
      is2d = bundle.getBoolean("is2d");
      result.arguments.put("is2d", is2d);
    } else {
      result.arguments.put("is2d", false);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public int getGraphId() {
    // The map stores boxed Integer and Boolean values; the casts here and in getIs2d unbox them.
    return (int) arguments.get("graphId");
  }

  @SuppressWarnings("unchecked")
  public boolean getIs2d() {
    return (boolean) arguments.get("is2d");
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
    CameraFragmentArgs that = (CameraFragmentArgs) object;
    // Both maps always contain both keys, so the presence checks pass and only the values decide
    // equality.
    if (arguments.containsKey("graphId") != that.arguments.containsKey("graphId")) {
      return false;
    }
    if (getGraphId() != that.getGraphId()) {
      return false;
    }
    if (arguments.containsKey("is2d") != that.arguments.containsKey("is2d")) {
      return false;
    }
    if (getIs2d() != that.getIs2d()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: graphId 5 with is2d true gives 31 * 1 + 5 = 36, then 36 * 31 + 1 = 1117.
    result = 31 * result + getGraphId();
    result = 31 * result + (getIs2d() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CameraFragmentArgs{"
        + "graphId=" + getGraphId()
        + ", is2d=" + getIs2d()
        + "}";
  }
}
