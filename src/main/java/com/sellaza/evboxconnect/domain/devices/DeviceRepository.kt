/*
 * Saves and updates a device together with an optional authorization string and last-used time.
 * Removal goes by MAC address, either one at a time or as a list.
 */
package com.sellaza.evboxconnect.domain.devices

import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice

/**
 * Suspend-style interface; the writes complete with Unit, and only getAuthorizedDevices reports
 * failure through Either.
 */
interface DeviceRepository {
    /**
     * Both authorization and lastUsed may be null.
     */
    suspend fun saveDevice(device: EVBDevice, authorization: String?, lastUsed: Long?)

    suspend fun updateDevice(device: EVBDevice, authorization: String?, lastUsed: Long?)

    suspend fun removeDevice(macAddress: String)

    suspend fun removeDevices(macAddresses: List<String>)

    suspend fun getAuthorizedDevices(): Either<Failure, List<AuthorizedDevice>>
}
