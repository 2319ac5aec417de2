/*
 * Runs the app's translation cache under Robolectric with SydalioApplication, reached through the
 * SydalioCore singleton. One test overwrites the German SQLite file with junk and expects the
 * bundled value to be served again. The other passes two sync responses through parseResponse and
 * checks that a group whose entry has a non-string value is refused, and that the next response is
 * committed to the database.
 */
package com.sydalio.android

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

        // The file is filled with one repeated byte over 8192 bytes, so it no longer opens as a
        // database.
        File(cache.appDirPath, "de.sqlite").writeBytes(ByteArray(8192) { 0x5a })

        assertEquals("Abbrechen", cache.getValue("ID_SYDALIO_ABORT", "de"))
    }

    @Test
    fun aGroupWithAMalformedEntryIsDroppedAndTheNextResponseIsStored() {
        val cache = SydalioCore.getInstance().cache
        // $value is spliced into the JSON unquoted, so "true" gives a boolean entry and
        // "\"Verwerfen\"" gives a string.
        fun response(value: String) = ResponseReader(("""{"__v":0,"data":{"de":{"main":{"version":999,""" +
            """"entries":{"ID_SYDALIO_ABORT":{"v":$value}}}}}}""").byteInputStream())

        assertFalse(cache.parseResponse(response("true")))
        // The second response carries the same group version, 999, as the refused one, so it is
        // only stored if the dropped group left no version behind.
        assertTrue(cache.parseResponse(response("\"Verwerfen\"")))

        // A second connection sees what was committed.
        SQLiteDatabase.openDatabase(File(cache.appDirPath, "de.sqlite").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT value FROM entries WHERE key = ?", arrayOf("ID_SYDALIO_ABORT")).use {
                assertTrue(it.moveToFirst())
                assertEquals("Verwerfen", it.getString(0))
            }
        }
    }
}
