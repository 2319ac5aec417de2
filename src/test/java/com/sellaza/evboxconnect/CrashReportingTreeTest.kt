/*
 * Checks that CrashReportingTree passes info and above to the log under the Crashlytics tag,
 * prefixed with the Timber tag. An error also carries its stack trace and yields a further entry
 * holding the throwable.
 */
package com.sellaza.evboxconnect

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class CrashReportingTreeTest {

    /**
     * Uprooting after each test keeps this tree from logging in other tests.
     */
    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun infoAndAboveGoToCrashReportingWithTheThrowable() {
        Timber.uprootAll() // the start has planted one already
        Timber.plant(CrashReportingTree(RuntimeEnvironment.getApplication()))
        val failure = IllegalStateException("lost")

        Timber.tag("Scan").d("debug line")
        Timber.tag("Scan").i("info line")
        Timber.tag("Link").e(failure, "error line")

        // The debug line is absent. The error gives two entries: the message with the stack trace
        // appended, then the throwable's string, which carries the throwable itself.
        val reported = ShadowLog.getLogsForTag("Crashlytics")
        assertEquals(
            listOf("[Scan]: info line", "[Link]: error line\n" + android.util.Log.getStackTraceString(failure), failure.toString()),
            reported.map { it.msg }
        )
        assertSame(failure, reported.last().throwable)
    }
}
