// Stand-in for Koin 1.x's KoinContext, under the name di/Modules.java gives it: the context a
// Koin 1 module is built in. It holds the Koin 2.2.3 container that does the work.
package i.b.a

import org.koin.core.Koin

class b(val koin: Koin)
