// Stand-in for Koin 1.x's experimental create<T>(), which is not served: calls the constructor of T
// with each of its parameters resolved from Koin 2.2.3 by type.
package org.koin.experimental.builder

import org.koin.dsl.context.ModuleDefinition

inline fun <reified T : Any> ModuleDefinition.create(): T {
    val constructor = T::class.java.constructors.first()
    @Suppress("UNCHECKED_CAST")
    val arguments = constructor.parameterTypes.map { koin.get<Any>((it as Class<Any>).kotlin, null, null) }
    return constructor.newInstance(*arguments.toTypedArray()) as T
}
