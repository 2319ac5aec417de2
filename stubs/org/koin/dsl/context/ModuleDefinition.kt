// Stand-in for Koin 1.x's ModuleDefinition: the receiver of `module { }`. Its definitions go into a
// Koin 2.2.3 module, which resolves them.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.error.MissingPropertyException
import org.koin.core.module.Module

class ModuleDefinition(val path: String, val context: KoinContext) {
    val module = Module(false, false)
    val koin get() = context.koin

    inline fun <reified T : Any> single(noinline definition: () -> T) {
        module.single { definition() }
    }

    inline fun <reified T : Any> factory(noinline definition: () -> T) {
        module.factory { definition() }
    }

    inline fun <reified T : Any> get(): T = koin.get()

    fun <T : Any> getProperty(key: String): T =
        koin.getProperty<T>(key) ?: throw MissingPropertyException("Property '$key' not found")
}
