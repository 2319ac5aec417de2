// Stand-in for Koin 1.x's module DSL (org.koin.dsl.module), which is not served: a module is a
// function from the context to its definition, as Koin 1 has it; startKoin loads it into Koin 2.2.3.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

typealias Module = (KoinContext) -> ModuleDefinition

fun module(path: String = "", definition: ModuleDefinition.() -> Unit): Module = { context -> ModuleDefinition(path, context).apply(definition) }
