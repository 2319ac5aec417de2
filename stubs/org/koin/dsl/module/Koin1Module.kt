// Stand-in for Koin 1.x's module DSL (org.koin.dsl.module), which is not served: a module is a
// function from the context to its definition, as Koin 1 has it; startKoin loads it into Koin 2.2.3.
package org.koin.dsl.module

import i.b.a.b
import i.b.b.a.a

typealias Module = (b) -> a

fun module(path: String = "", definition: a.() -> Unit): Module = { context -> a(path, context).apply(definition) }
