/*
 * Checks the FAQ reached from the charger detail screen's info menu. connectedCharger() prepares a
 * charger before ChargerDetailActivity is built. The test opens the FAQ list and compares the row
 * titles in order, two section headers with their items, with the string resources. It then taps
 * the third row and checks that the detail screen shows that item's title and description.
 */
package com.sellaza.evboxconnect.presentation.features.faq

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.connectedCharger
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FAQFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A single call moves the main looper's clock by 5 s; no real sleep follows, so only
     * main-thread work posted by then runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun theChargerDetailsInfoMenuListsTheQuestionsAndAQuestionOpensItsAnswer() {
        connectedCharger()
        val activity = Robolectric.buildActivity(ChargerDetailActivity::class.java).setup().get()
        idle()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_info_btn, 0)
        idle()
        val navController = Navigation.findNavController(activity, R.id.fragment)
        assertEquals(R.id.FAQFragment, navController.currentDestination?.id)
        val list = activity.findViewById<LinearLayout>(R.id.faq_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Header rows carry info_header_title and item rows carry info_item_title, so the elvis
        // operator takes whichever view the row has.
        assertEquals(listOf(R.string.information_section_0_title, R.string.information_section_0_item_0_title,
            R.string.information_section_0_item_1_title, R.string.information_section_1_title,
            R.string.information_section_1_item_0_title).map(app::getString),
            rows.map { (it.findViewById(R.id.info_header_title) ?: it.findViewById<TextView>(R.id.info_item_title)).text.toString() })

        // Index 2 is section 0's second item: header 0, item 0, item 1.
        rows[2].performClick()
        idle()
        assertEquals(R.id.FAQDetailFragment, navController.currentDestination?.id)
        assertEquals(app.getString(R.string.information_section_0_item_1_title),
            activity.findViewById<TextView>(R.id.info_detail_title).text.toString())
        assertEquals(app.getString(R.string.information_section_0_item_1_description),
            activity.findViewById<TextView>(R.id.info_detail_text).text.toString())
    }
}
