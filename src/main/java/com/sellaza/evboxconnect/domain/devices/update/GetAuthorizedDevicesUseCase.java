/*
 * Use case that takes no input and returns the repository's list of authorized devices, wrapped in
 * an Either whose left side is a Failure.
 */
package com.sellaza.evboxconnect.domain.devices.update;

import java.util.List;

import com.sellaza.evboxconnect.domain.common.Either;
import com.sellaza.evboxconnect.domain.common.Failure;
import com.sellaza.evboxconnect.domain.common.UseCase;
import com.sellaza.evboxconnect.domain.devices.DeviceRepository;
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class GetAuthorizedDevicesUseCase extends UseCase<List<AuthorizedDevice>, UseCase.None> {
  private final DeviceRepository deviceRepository;

  public GetAuthorizedDevicesUseCase(DeviceRepository deviceRepository) {
    // Throws at construction if the repository is null.
    super();    Intrinsics.checkParameterIsNotNull(deviceRepository, "deviceRepository");
    this.deviceRepository = deviceRepository;
  }

  @Override
  public Object run(UseCase.None params, Continuation<? super Either<? extends Failure, ? extends List<AuthorizedDevice>>> continuation) {
    // Passes the continuation straight through, so this returns whatever the repository's
    // suspending call returns: the result itself or the suspension marker.
    return deviceRepository.getAuthorizedDevices(continuation);
  }
}
