/*
 * Checks two observation helpers against a resumed AppCompatActivity: observeFailure, and the
 * observers of a SingleEventLiveData.
 */
package com.sellaza.evboxconnect.liveData

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.DeviceFailure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.GenericFailure
import com.sellaza.evboxconnect.text2.SingleEventLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveDataHelpersTest {

    private val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aFailureFromBeforeIsNotShownToANewObserver() {
        val failures = MutableLiveData<Failure?>(GenericFailure)
        val shown = mutableListOf<Failure?>()
        screen.observeFailure(failures) { shown += it }
        failures.value = DeviceFailure
        // observeFailure hands the new observer null in place of the GenericFailure already held,
        // then passes later failures on.
        assertEquals(listOf(null, DeviceFailure), shown)
    }

    @Test
    fun aSingleEventReachesOneObserverOnce() {
        val events = SingleEventLiveData<String>()
        val seen = mutableListOf<String>()
        // Two observers are registered through the two helper forms before the value is set.
        observe(screen, events) { seen += "first $it" }
        screen.observe(events) { seen += "second $it" }
        events.value = "scan"
        screen.observe(events) { seen += "late $it" }
        // Only the first observer gets the event, and an observer added after it gets nothing.
        assertEquals(listOf("first scan"), seen)
    }
}
