/*
 * Stores authorized devices through the DAO. Domain devices are mapped to entities on the way in
 * and back to AuthorizedDevice objects on the way out. Each override of the repository's
 * continuation-style methods calls the DAO at once and returns its value straight away, without
 * touching the continuation. Devices are identified by MAC address, which is the id the removal
 * methods pass to the DAO.
 */
package com.sellaza.evboxconnect.data.repository.device;

import com.sellaza.evboxconfiguration.domain.models.EVBDevice;
import com.sellaza.evboxconnect.data.db.device.DeviceDao;
import com.sellaza.evboxconnect.data.db.device.DeviceEntity;
import com.sellaza.evboxconnect.domain.common.Either;
import com.sellaza.evboxconnect.domain.common.Failure;
import com.sellaza.evboxconnect.domain.devices.DeviceRepository;
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

public final class DeviceRepositoryImpl implements DeviceRepository {
    private final DeviceDao deviceDao;

    public DeviceRepositoryImpl(DeviceDao deviceDao) {
        this.deviceDao = deviceDao;
    }

    @Override
    public Object saveDevice(EVBDevice evbDevice, String authorization, Long lastUsed,
            Continuation<? super Unit> continuation) {
        // Saving goes through upsertDevice and updating goes through updateDevice, so the DAO
        // decides how each of them treats a row that is missing or already stored.
        deviceDao.upsertDevice(DeviceMapperKt.toEntity(evbDevice, authorization, lastUsed));
        return Unit.INSTANCE;
    }

    @Override
    public Object updateDevice(EVBDevice device, String authorization, Long lastUsed,
            Continuation<? super Unit> continuation) {
        deviceDao.updateDevice(DeviceMapperKt.toEntity(device, authorization, lastUsed));
        return Unit.INSTANCE;
    }

    @Override
    public Object getAuthorizedDevices(
            Continuation<? super Either<? extends Failure, ? extends List<AuthorizedDevice>>> continuation) {
        Iterable<DeviceEntity> devices = deviceDao.getAllDevices();
        List<AuthorizedDevice> authorizedDevices =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(devices, 10));
        for (DeviceEntity device : devices) {
            authorizedDevices.add(DeviceMapperKt.toDomain(device));
        }
        // The result is always a Right, so an empty table yields an empty list rather than a
        // failure.
        return new Either.Right<>(authorizedDevices);
    }

    @Override
    public Object removeDevice(String macAddress, Continuation<? super Unit> continuation) {
        deviceDao.deleteDeviceById(macAddress);
        return Unit.INSTANCE;
    }

    @Override
    public Object removeDevices(List<String> macAddresses, Continuation<? super Unit> continuation) {
        // The whole MAC list goes to the DAO in a single call. An empty list is passed on
        // unchanged.
        deviceDao.deleteDevicesById(macAddresses);
        return Unit.INSTANCE;
    }
}
