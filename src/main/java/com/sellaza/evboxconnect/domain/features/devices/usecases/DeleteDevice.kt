/*
 * Use case that removes one stored device by its MAC address through the repository, reporting
 * success as None.
 */
package com.sellaza.evboxconnect.domain.features.devices.usecases

import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.devices.DeviceRepository

class DeleteDevice(private val deviceRepository: DeviceRepository):
	UseCase<UseCase.None, DeleteDevice.Params>() {

	/**
	 * Returns Right once removeDevice finishes; an exception from it is not turned into a Left
	 * here.
	 */
	override suspend fun run(params: Params): Either<Failure, None> {
		deviceRepository.removeDevice(params.macAddress)
		return Either.Right(None())
	}

	data class Params(val macAddress: String)
}
