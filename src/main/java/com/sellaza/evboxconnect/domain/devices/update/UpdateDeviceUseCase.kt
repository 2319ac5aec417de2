/*
 * Persists a changed device through the repository, stamping it with the current wall-clock time
 * in milliseconds, and reports completion as a Right holding None.
 */
package com.sellaza.evboxconnect.domain.devices.update

import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.devices.DeviceRepository

class UpdateDeviceUseCase(
    private val deviceRepository: DeviceRepository
) : UseCase<UseCase.None, UpdateDeviceUseCase.Params>() {

    /**
     * The result never depends on what updateDevice returns, so reaching the return always yields
     * Right.
     */
    override suspend fun run(params: Params): Either<Failure, None> {
        deviceRepository.updateDevice(params.device, params.authorization, System.currentTimeMillis())
        return Either.Right(None())
    }

    data class Params(val device: EVBDevice, val authorization: String?)
}
