package com.sellaza.evboxconnect.domain.devices;

import com.sellaza.evboxconfiguration.domain.models.EVBDevice;
import com.sellaza.evboxconnect.domain.common.Either;
import com.sellaza.evboxconnect.domain.common.Failure;
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspend-style interface; the writes complete with Unit, and only getAuthorizedDevices reports
 * failure through Either.
 */
public interface DeviceRepository {
  Object saveDevice(EVBDevice device, String authorization, Long lastUsed, Continuation<? super Unit> continuation);

  Object updateDevice(EVBDevice device, String authorization, Long lastUsed, Continuation<? super Unit> continuation);

  Object removeDevice(String macAddress, Continuation<? super Unit> continuation);

  Object removeDevices(List<String> macAddresses, Continuation<? super Unit> continuation);

  Object getAuthorizedDevices(Continuation<? super Either<? extends Failure, ? extends List<AuthorizedDevice>>> continuation);
}
