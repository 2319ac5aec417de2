/*
 * Checks how BaseViewModel.handleFailure publishes failures to failureLiveData.
 */
package com.sellaza.evboxconnect.presentation.common.base

import android.os.Looper
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.DeviceFailure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.GenericFailure
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel.RetryableFailure
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    /**
     * This subclass lets the test reach handleFailure through fail.
     */
    private class Screen : BaseViewModel() {
        fun fail(failure: Failure) = handleFailure(failure)
    }

    @Test
    fun aRetryableFailureIsShownOnceOtherFailuresEachTime() {
        val screen = Screen()
        val shown = mutableListOf<Failure?>()
        screen.failureLiveData.observeForever { shown += it }
        for (failure in listOf(RetryableFailure, GenericFailure, RetryableFailure, DeviceFailure)) {
            screen.fail(failure)
            // Idling the main looper after each failure lets each one reach the observer before
            // the next is handled.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The second RetryableFailure is dropped, while GenericFailure and DeviceFailure each come
        // through.
        assertEquals(listOf(RetryableFailure, GenericFailure, DeviceFailure), shown)
    }
}
