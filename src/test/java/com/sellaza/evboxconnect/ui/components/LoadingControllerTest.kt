/*
 * Checks LoadingController on a wrapper view holding a LottieAnimationView. setLoading(true) shows
 * the wrapper and loads an animation, and setLoading(null) hides the wrapper again and stops the
 * animation.
 */
package com.sellaza.evboxconnect.ui.components

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoadingControllerTest {

    @Test
    fun loadingShowsTheLoopingAnimationAndHidesItAgain() {
        // Runs Lottie's loading tasks on the calling thread, so the composition is set before the
        // assertions.
        LottieTask.EXECUTOR = java.util.concurrent.Executor { it.run() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Starts INVISIBLE, so VISIBLE afterwards shows that the controller changed it.
        val wrapper = FrameLayout(activity).apply { visibility = View.INVISIBLE }
        val animation = LottieAnimationView(activity)
        wrapper.addView(animation)
        activity.setContentView(wrapper)
        val controller = LoadingController(wrapper, animation)

        controller.setLoading(true)
        // Runs the main-looper work posted by the load.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, wrapper.visibility)
        assertTrue(animation.composition != null)

        // null counts as not loading, and the wrapper returns to INVISIBLE, not GONE.
        controller.setLoading(null)
        assertEquals(View.INVISIBLE, wrapper.visibility)
        assertFalse(animation.isAnimating)
    }
}
