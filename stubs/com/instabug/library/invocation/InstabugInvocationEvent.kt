// Stand-in for the Instabug SDK's invocation events (a service that is not served).
package com.instabug.library.invocation

enum class InstabugInvocationEvent { SHAKE, SCREENSHOT }
