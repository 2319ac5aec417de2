package com.sellaza.evboxconnect.data.repository.device;

import com.sellaza.evboxconfiguration.app.client.EvbDeviceClient;
import com.sellaza.evboxconfiguration.domain.models.EVBDevice;
import com.sellaza.evboxconnect.data.db.device.DeviceEntity;
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice;

public final class DeviceMapperKt {
    public static final DeviceEntity toEntity(EVBDevice device, String authorization, Long lastUsed) {
        return new DeviceEntity(device.getMacAddress(), device.getName(), device.getAlias(), authorization, lastUsed,
                device.isEsp32());
    }

    public static final AuthorizedDevice toDomain(DeviceEntity entity) {
        // The entity holds no signal strength, so RSSI is set to 0. The stored authorization goes
        // both into the AuthorizedDevice and into the client.
        return new AuthorizedDevice(entity.getAuthorization(),
                new EvbDeviceClient(entity.getName(), entity.getAlias(),
                entity.getMacAddress(), 0, entity.getAuthorization(), entity.isEsp32()), entity.getLastUsed());
    }
}
