/*
 * Builds the app's single Room database, which holds the devices and card tables, and brings older
 * schemas on disk up to version 3. Callers reach it through getInstance, which creates it once
 * under a double-checked lock and then returns the cached object, and they get their DAOs from it.
 * A stored database at version 1 or 2 steps through the two migrations in order; any other version
 * mismatch drops and rebuilds the tables.
 */
package com.sellaza.evboxconnect.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sellaza.evboxconnect.data.db.card.CardDao
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.data.db.device.DeviceDao
import com.sellaza.evboxconnect.data.db.device.DeviceEntity

@androidx.room.Database(
    entities = [DeviceEntity::class, CardEntity::class],
    version = 3,
    exportSchema = false
)
abstract class EVBRoomDatabase : RoomDatabase() {

    abstract fun getDeviceDao(): DeviceDao

    abstract fun getCardDao(): CardDao

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees an instance that another thread has
         * fully published.
         */
        @Volatile
        private var instance: EVBRoomDatabase? = null

        val MIGRATION_1_2 = object : Migration(1,2){
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table must match what Room derives from CardEntity, or schema validation
                // fails when the database opens; the composite key allows one row per card per
                // device.
                database.execSQL("CREATE TABLE IF NOT EXISTS `card` (`alias` TEXT, `idTag` TEXT NOT NULL, `deviceId` TEXT NOT NULL, PRIMARY KEY(`idTag`, `deviceId`), FOREIGN KEY(`deviceId`) REFERENCES `devices`(`macAddress`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                database.execSQL("CREATE  INDEX `index_card_deviceId` ON `card` (`deviceId`)")
                database.execSQL("CREATE UNIQUE INDEX `index_card_idTag_deviceId` ON `card` (`idTag`, `deviceId`)")
            }

        }

        val MIGRATION_2_3 = object : Migration(2,3){
            override fun migrate(database: SupportSQLiteDatabase) {
                // The default of 0 gives every existing device row a value, which SQLite requires
                // when it adds a NOT NULL column.
                database.execSQL("ALTER TABLE `devices` ADD COLUMN isEsp32 INTEGER NOT NULL DEFAULT(0)")
            }
        }

        fun getInstance(context: Context): EVBRoomDatabase =
            instance ?: synchronized(this) {
                // This second null check inside the lock stops two threads that both missed the
                // first check from building two databases.
                instance ?: Room.databaseBuilder(context, EVBRoomDatabase::class.java, "EVB_database")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .fallbackToDestructiveMigration()
                    .build().also {
                        instance = it
                    }
            }
    }
}
