// Stand-in for Koin 1.x's startKoin and setProperty on Android components, which are not served:
// both hand on to Koin 2.2.3. Starting again (Robolectric makes a new Application for each test)
// replaces the graph that was there.
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.KoinContext
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.stopKoin
import org.koin.core.logger.Logger
import org.koin.dsl.module.Module

fun ComponentCallbacks.startKoin(
    androidContext: Context,
    modules: List<Module>,
    logger: Logger
): KoinApplication {
    stopKoin()
    val application = org.koin.core.context.startKoin {
        logger(logger)
        androidContext(androidContext)
    }
    val context = KoinContext(application.koin)
    application.koin.loadModules(modules.map { it(context).module })
    return application
}

fun ComponentCallbacks.setProperty(key: String, value: Any) = getKoin().setProperty(key, value)
