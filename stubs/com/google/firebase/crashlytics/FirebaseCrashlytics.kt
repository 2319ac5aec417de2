// Stand-in for Firebase Crashlytics (crash reporting, a service that is not served): it sends
// nothing; log lines and recorded exceptions go to the device log under the tag "Crashlytics".
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, throwable.toString(), throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
