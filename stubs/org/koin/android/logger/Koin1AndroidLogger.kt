// Stand-in for Koin 1.x's AndroidLogger(showDebug), which is not served: Koin 2.2.3's AndroidLogger.
// It logs errors only, whatever showDebug says: at the info and debug levels Koin 2.2.3 times its
// work with a kotlin.time class that Kotlin 1.7 changed, and fails.
package org.koin.android.logger

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

fun AndroidLogger(showDebug: Boolean): Logger = AndroidLogger(Level.ERROR)
