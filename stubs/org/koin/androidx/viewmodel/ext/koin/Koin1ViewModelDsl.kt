// Stand-in for Koin 1.x's viewModel { } in a module definition, which is not served: a Koin 2.2.3
// view-model definition.
package org.koin.androidx.viewmodel.ext.koin

import androidx.lifecycle.ViewModel
import i.b.b.a.a
import org.koin.androidx.viewmodel.dsl.viewModel

inline fun <reified T : ViewModel> a.viewModel(noinline definition: () -> T) {
    module.viewModel { definition() }
}
