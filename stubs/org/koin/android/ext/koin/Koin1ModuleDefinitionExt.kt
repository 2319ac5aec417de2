// Stand-in for Koin 1.x's androidContext() in a module definition, which is not served: the Context
// that startKoin gave Koin 2.2.3.
package org.koin.android.ext.koin

import android.content.Context
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidContext(): Context = get()
