/*
 * Use case that removes several stored devices in one repository call, keyed by a list of MAC
 * addresses.
 */
package com.sellaza.evboxconnect.domain.features.devices.usecases

import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.devices.DeviceRepository

class DeleteMultipleDevice(private val deviceRepository: DeviceRepository):
	UseCase<UseCase.None, DeleteMultipleDevice.Params>() {

	/**
	 * Yields Right once removeDevices returns; nothing here catches its exceptions or converts
	 * them into a Left.
	 */
	override suspend fun run(params: Params): Either<Failure, None> {
		deviceRepository.removeDevices(params.macAddressList)
		return Either.Right(None())
	}

	/**
	 * The list goes to the repository as given, empty or with duplicates.
	 */
	data class Params(val macAddressList: List<String>)
}
