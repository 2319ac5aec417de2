/*
 * Builds the navigation action from the server screen to the backend URL provider screen, carrying
 * one required string, the selected endpoint. The static factory forwards to a private constructor
 * that rejects null and stores the value under selected_endpoint. getArguments copies that value
 * into a Bundle for the navigation component, and equals and hashCode combine it with the action
 * id.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.server;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.sellaza.evboxconnect.R;

import java.util.HashMap;

public class ServerFragmentDirections {

  public static ToEnterBackendUrlProviderAction toEnterBackendUrlProvider(
          String selectedEndpoint) {
    return new ToEnterBackendUrlProviderAction(selectedEndpoint);
  }

  public static class ToEnterBackendUrlProviderAction implements NavDirections {
    /**
     * The map is keyed by argument name, and the only constructor always fills it, so the key
     * check in getArguments always passes.
     */
    private final HashMap arguments = new HashMap();

    private ToEnterBackendUrlProviderAction(String selectedEndpoint) {
      if (selectedEndpoint == null) {
        // A null endpoint is rejected when the action is built rather than later, when the
        // destination reads its arguments.
        throw new IllegalArgumentException("Argument \"selected_endpoint\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selected_endpoint", selectedEndpoint);
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("selected_endpoint")) {
        String selectedEndpoint = (String) arguments.get("selected_endpoint");
        __outBundle.putString("selected_endpoint", selectedEndpoint);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_serverFragment_to_enterBackendURLProviderFragment;
    }

    public String getSelectedEndpoint() {
      return (String) arguments.get("selected_endpoint");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass())
        return false;
      ToEnterBackendUrlProviderAction that = (ToEnterBackendUrlProviderAction) object;
      // Key presence is compared before the values, so a stored null would differ from an absent
      // key. Here both sides always hold the key.
      if (arguments.containsKey("selected_endpoint") != that.arguments.containsKey("selected_endpoint")) {
        return false;
      }
      if (getSelectedEndpoint() != null ? !getSelectedEndpoint().equals(that.getSelectedEndpoint()) : that.getSelectedEndpoint() != null) {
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
      // For example, an endpoint hash h and action id a give 31*(31 + h) + a, which is 961 + 31h +
      // a, with overflow wrapping.
      result = 31 * result + (getSelectedEndpoint() != null ? getSelectedEndpoint().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionServerFragmentToEnterBackendURLProviderFragment(actionId=" + getActionId() + "){"
          + "selectedEndpoint=" + getSelectedEndpoint()
          + "}";
    }
  }
}
