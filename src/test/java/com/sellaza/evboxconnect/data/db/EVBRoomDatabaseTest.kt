/*
 * Writes a database file the way schema version 1 left it, then opens it as the app does, so Room
 * has to migrate it before the DAOs below can use it.
 */
package com.sellaza.evboxconnect.data.db

import android.database.sqlite.SQLiteDatabase
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.repository.card.CardRepositoryImpl
import com.sellaza.evboxconnect.data.repository.device.DeviceRepositoryImpl
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.common.await
import com.sellaza.evboxconnect.domain.common.freshDatabase
import com.sellaza.evboxconnect.domain.devices.update.GetAuthorizedDevicesUseCase
import com.sellaza.evboxconnect.interactor.card.AddCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EVBRoomDatabaseTest {

    @Test
    fun aVersionOneDatabaseKeepsItsChargersAfterTheMigrations() {
        // This must be the file getInstance opens, or the migrations never see this data.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("EVB_database")
        // The databases directory may not exist yet.
        file.parentFile!!.mkdirs()
        // use closes this connection before Room opens the file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE `devices` (`macAddress` TEXT NOT NULL, `name` TEXT, `alias` TEXT, `authorization` TEXT, `lastUsed` INTEGER, PRIMARY KEY(`macAddress`))")
            it.execSQL("INSERT INTO `devices` VALUES (?, ?, ?, ?, ?)", arrayOf("00:11", "EVB-1", "Garage", "1234", 5L))
            // Sets SQLite's user_version, which Room compares with its own version to pick the
            // migrations to run.
            it.version = 1
        }
        val database = freshDatabase()

        val devices = GetAuthorizedDevicesUseCase(DeviceRepositoryImpl(database.getDeviceDao())).await(UseCase.None())
        val device = (devices as Either.Right).b.single()
        // The row survives whole, and isEsp32, which the version-1 table lacks, reads false.
        assertEquals(listOf("00:11", "EVB-1", "Garage", "1234", 5L, false),
            device.evbDevice.run { listOf(macAddress, name, alias, device.authorization, device.lastUsed, isEsp32) })
        // A card can be added for the migrated charger, so the card table works after migrating.
        assertEquals("card1", (AddCard(CardRepositoryImpl(database.getCardDao())).await(AddCard.Params(EVBCard("card1"), "00:11")) as Either.Right).b.idTag)
    }
}
