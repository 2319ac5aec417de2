// Stand-in for Koin 1.x's viewModel(from = ...) and sharedViewModel(from = ...) in fragments, which
// Koin 2.2.3 lacks: the view model lives in the ViewModelStore of the owner that `from` gives, and
// Koin 2.2.3 creates it. ChargerDetailFragment names the owner `ownerProducer`.
package org.koin.androidx.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.parameter.ParametersDefinition

inline fun <reified T : ViewModel> Fragment.viewModel(
    noinline from: () -> ViewModelStoreOwner,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { from().getViewModel<T>(parameters = parameters) }

inline fun <reified T : ViewModel> Fragment.sharedViewModel(
    noinline from: () -> ViewModelStoreOwner,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = viewModel(from, parameters)

inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(
    noinline ownerProducer: () -> ViewModelStoreOwner,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { ownerProducer().getViewModel<T>(parameters = parameters) }
