package com.sellaza.evboxconnect.text.navigation

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections

/**
 * The screens' name for [SafeNavigateKt.safeNavigate]: navigates only from the given destination.
 */
fun Fragment.navigateSafely(@IdRes currentDestinationId: Int, action: NavDirections) =
    SafeNavigateKt.safeNavigate(this, currentDestinationId, action)

fun Fragment.navigateSafely(@IdRes currentDestinationId: Int, @IdRes directions: Int) =
    SafeNavigateKt.safeNavigate(this, currentDestinationId, directions)
