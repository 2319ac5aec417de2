// Stand-in for Koin 1.x's viewModel { } in a module definition, which is not served: a Koin 2.2.3
// view-model definition.
package org.koin.androidx.viewmodel.ext.koin

import androidx.lifecycle.ViewModel
import org.koin.dsl.context.ModuleDefinition
import org.koin.androidx.viewmodel.dsl.viewModel

inline fun <reified T : ViewModel> ModuleDefinition.viewModel(noinline definition: () -> T) {
    module.viewModel { definition() }
}
