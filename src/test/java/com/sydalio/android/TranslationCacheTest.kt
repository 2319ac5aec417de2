package com.sydalio.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = SydalioApplication::class)
class TranslationCacheTest {

    @Test
    fun aCorruptDatabaseIsRebuiltFromTheBundledSettings() {
        val cache = SydalioCore.getInstance().cache
        assertEquals("Abbrechen", cache.getValue("ID_SYDALIO_ABORT", "de"))

        File(cache.appDirPath, "de.sqlite").writeBytes(ByteArray(8192) { 0x5a })

        assertEquals("Abbrechen", cache.getValue("ID_SYDALIO_ABORT", "de"))
    }
}
