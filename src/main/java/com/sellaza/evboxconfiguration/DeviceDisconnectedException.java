/*
 * Signals a device disconnect; the message is rebuilt on each call from the stored device's name,
 * and reads "null" when built without a device.
 */
package com.sellaza.evboxconfiguration;

import com.sellaza.evboxconfiguration.domain.models.EVBDevice;

public final class DeviceDisconnectedException extends Exception {

    private final EVBDevice device;

    public DeviceDisconnectedException(EVBDevice device) {
        this.device = device;
    }

    public DeviceDisconnectedException() {
        this(null);
    }

    @Override
    public String getMessage() {
        return "Device("+(device != null ? device.getName() : null)+") disconnected.";
    }
}
