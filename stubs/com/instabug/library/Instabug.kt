// Stand-in for the Instabug bug-reporting SDK (a service that is not served): building it starts
// nothing.
package com.instabug.library

import android.app.Application
import com.instabug.library.invocation.InstabugInvocationEvent

object Instabug {
    class Builder(application: Application, token: String) {
        fun setInvocationEvents(vararg events: InstabugInvocationEvent) = this

        fun build() = Unit
    }
}
