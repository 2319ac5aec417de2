// Stand-in for Koin 1.x's KoinContext: the context a Koin 1 module is built in. It holds the
// Koin 2.2.3 container that does the work.
package org.koin.core

class KoinContext(val koin: Koin)
