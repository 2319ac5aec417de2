/*
 * Room DAO for the devices table, keyed by macAddress. Reads, deletes and plain writes map
 * straight to SQL, while upsertDevice first counts the rows with the device's address and then
 * updates or inserts.
 */
package com.sellaza.evboxconnect.data.db.device

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface DeviceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDevice(device: DeviceEntity)

    @Query("SELECT * FROM devices")
    fun getAllDevices(): List<DeviceEntity>

    @Query("SELECT COUNT(*) FROM devices WHERE `macAddress` == :id")
    fun countDevicesById(id: String): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDevice(device: DeviceEntity)

    @Query("DELETE FROM devices WHERE `macAddress` == :id")
    fun deleteDeviceById(id: String)

    @Query("DELETE FROM devices WHERE `macAddress` in (:ids)")
    fun deleteDevicesById(ids: List<String>)

    @Transaction
    fun upsertDevice(device: DeviceEntity) {
        // The count and the write run in one transaction; a count of 1 leads to an update of the
        // existing row, and a count of 0 leads to an insert.
        if(countDevicesById(device.macAddress) > 0) {
            updateDevice(device)
        } else {
            insertDevice(device)
        }
    }
}
