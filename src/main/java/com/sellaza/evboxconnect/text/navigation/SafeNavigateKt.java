package com.sellaza.evboxconnect.text.navigation;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import org.jetbrains.annotations.NotNull;

public final class SafeNavigateKt {

  /**
   * Performs the action only if the current destination is the expected one
   *
   * @param currentDestinationId id of the destination that has to be the current one
   * @param action is used to navigate
   */
  public static final void safeNavigate(@NotNull final Fragment fragment, int currentDestinationId, @NotNull NavDirections action) {
    // Navigation only runs while the controller is still on the expected destination, so a
    // repeated trigger after the first navigation does nothing instead of looking for an action
    // the new destination lacks.
    final NavDestination currentDestination = FragmentKt.findNavController(fragment).getCurrentDestination();
    if (currentDestination != null && currentDestination.getId() == currentDestinationId) {
      FragmentKt.findNavController(fragment).navigate(action);
    }

  }

  /**
   * Navigates to the given id only if the current destination is the expected one
   *
   * @param currentDestinationId id of the destination that has to be the current one
   */
  public static final void safeNavigate(@NotNull final Fragment fragment, int currentDestinationId, @IdRes int directions) {
    // Same guard for a raw action or destination id; a null current destination also skips
    // navigating.
    final NavDestination currentDestination = FragmentKt.findNavController(fragment).getCurrentDestination();
    if (currentDestination != null && currentDestination.getId() == currentDestinationId) {
      FragmentKt.findNavController(fragment).navigate(directions);
    }

  }
}
