/*
 * Builds the app's custom views in a resumed AppCompatActivity and checks them through their child
 * views: the styling of Button and ActionButton, the filtering and counting of CounterEditText,
 * and the two-row dimming radio group.
 */
package com.sellaza.evboxconnect.presentation.common.views

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.views.DimmingSettings.DimmingLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CustomViewsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun buttonsTakeTheAttributesTheyAreGivenAndKeepTheirLookOtherwise() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.btnText, "Next")
            .addAttribute(R.attr.btnTextColor, "#FF00FF00")
            .addAttribute(R.attr.btnTextSize, "20px")
            .addAttribute(R.attr.btnTextFont, "@font/nunitosans_semibold")
            .addAttribute(R.attr.btnIcon, "@drawable/ic_cross")
            .build()
        val styled = Button(activity, attrs).findViewById<TextView>(R.id.textView)
        assertEquals("Next", styled.text.toString())
        assertEquals(0xFF00FF00.toInt(), styled.currentTextColor)
        // Because the size is given in px, it reaches textSize as 20 without scaling.
        assertEquals(20f, styled.textSize)
        assertEquals(View.VISIBLE, (styled.parent as View).findViewById<ImageView>(R.id.iconView).visibility)

        val plain = Button(activity).findViewById<TextView>(R.id.textView)
        // Without attributes, the text keeps a plain TextView's default color.
        assertEquals(TextView(activity).currentTextColor, plain.currentTextColor)

        val action = ActionButton(activity)
        assertEquals(2, action.childCount)
        assertEquals(activity.getColor(R.color.elvi_blue), action.findViewById<TextView>(R.id.textView).currentTextColor)
        // Disabling turns off clicks and dims the text from elvi_blue to white_30.
        action.setButtonEnabled(false)
        assertFalse(action.isClickable)
        assertEquals(activity.getColor(R.color.white_30), action.findViewById<TextView>(R.id.textView).currentTextColor)
    }

    @Test
    fun counterEditTextCountsAndFiltersWhatIsTyped() {
        val field = CounterEditText(activity)
        // The filters set here decide what the text setter below keeps.
        field.filters = arrayOf(CounterEditText.UpperCaseAlphanumericFilter())
        field.text = "ab1"
        assertEquals("AB1", field.text)
        assertEquals("3/20", field.findViewById<TextView>(R.id.cet_counter).text.toString())
        field.text = "a-b"
        // Text holding a character the filter rejects is dropped whole, not just the dash.
        assertEquals("", field.text)
        val locale = Locale.getDefault()
        // Under the Turkish locale, i upper-cases to a dotted capital; expecting I1 shows that the
        // filter upper-cases independently of the default locale.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            field.text = "i1"
            assertEquals("I1", field.text)
        } finally {
            // Restores the default locale so that later tests run under it.
            Locale.setDefault(locale)
        }
        // Typing 25 characters straight into the inner EditText leaves 20.
        field.findViewById<EditText>(R.id.cet_alias).setText("x".repeat(25))
        assertEquals(20, field.text!!.length)

        field.filters = arrayOf(CounterEditText.NoWhitespaceAsciiFilter())
        field.text = "a b"
        // A space rejects the whole text, while punctuation such as a dot passes.
        assertEquals("", field.text)
        field.text = "a.b"
        assertEquals("a.b", field.text)
    }

    @Test
    fun theTwoRadioRowsActAsOneGroup() {
        val group = DoubleRowRadioGroup(activity)
        // Starting from MODERATE, checking a button in one row must clear the checked button in
        // the other row.
        group.currentLevel = DimmingLevel.MODERATE
        group.findViewById<RadioButton>(R.id.high).isChecked = true
        assertEquals(DimmingLevel.HIGH, group.currentLevel)
        assertFalse(group.findViewById<RadioButton>(R.id.moderate).isChecked)
        group.findViewById<RadioButton>(R.id.subtle).isChecked = true
        assertEquals(DimmingLevel.SUBTLE, group.currentLevel)
        assertFalse(group.findViewById<RadioButton>(R.id.high).isChecked)
        assertTrue(group.findViewById<RadioButton>(R.id.subtle).isChecked)
    }
}
