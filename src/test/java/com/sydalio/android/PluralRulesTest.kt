/*
 * Checks PluralRules.getPluralCategory against the categories expected for sample counts in
 * several locales. Each locale is chosen by writing DeviceInfo.localeTag before the lookups, so
 * the result depends on that shared field and not on a parameter.
 */
package com.sydalio.android

import com.sydalio.android.AppLocalizer.PluralCategory.Few
import com.sydalio.android.AppLocalizer.PluralCategory.Many
import com.sydalio.android.AppLocalizer.PluralCategory.One
import com.sydalio.android.AppLocalizer.PluralCategory.Other
import com.sydalio.android.AppLocalizer.PluralCategory.Two
import com.sydalio.android.AppLocalizer.PluralCategory.Zero
import org.junit.Assert.assertEquals
import org.junit.Test

class PluralRulesTest {

    private fun categories(localeTag: String, vararg counts: Int): List<AppLocalizer.PluralCategory> {
        // The tag stays set after the call, so any later lookup in the same process uses the last
        // locale written here.
        DeviceInfo.localeTag = localeTag
        return counts.map { PluralRules.getPluralCategory(it) }
    }

    @Test
    fun eachLanguageGetsItsCategories() {
        assertEquals(listOf(One, Other, Other), categories("en-US", 1, 0, 2))
        // In Croatian, 11 and 12 are Many even though 21 is One and 22 is Few, so the teens are
        // checked apart from the last digit.
        assertEquals(listOf(One, Few, Many, Many, Many, One, Few), categories("hr-HR", 1, 2, 5, 11, 12, 21, 22))
        assertEquals(listOf(One, Few, Many, One, Many), categories("ru", 1, 3, 11, 21, 111))
        // In Arabic, 0 and 2 have their own categories, 103 is Few and 111 is Many by their last
        // two digits, and 100 falls to Other.
        assertEquals(listOf(Zero, Two, Few, Many, Other), categories("ar", 0, 2, 103, 111, 100))
        assertEquals(listOf(One, Few, Many, Many), categories("pl-PL", 1, 22, 12, 21))
        assertEquals(listOf(Other, Other), categories("zh-CN", 1, 2))
    }
}
