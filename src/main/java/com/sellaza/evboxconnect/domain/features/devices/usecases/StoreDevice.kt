/*
 * Use case that saves a device with its optional authorization through the repository, stamping it
 * with the current time.
 */
package com.sellaza.evboxconnect.domain.features.devices.usecases

import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.devices.DeviceRepository

class StoreDevice(private val deviceRepository: DeviceRepository): UseCase<UseCase.None, StoreDevice.Params>() {

	override suspend fun run(params: Params): Either<Failure, None> {
		// Time is read when run executes on the background dispatcher, in epoch milliseconds, not
		// when the use case is invoked.
		val time = System.currentTimeMillis()
		deviceRepository.saveDevice(params.device, params.authorization, time)
		return Either.Right(None())
	}

	/**
	 * A null authorization is passed to saveDevice unchanged.
	 */
	data class Params(
		val device: EVBDevice,
		val authorization: String?
	)
}
