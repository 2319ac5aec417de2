package com.sellaza.evboxconfiguration;

import com.sellaza.evboxconfiguration.domain.models.EVBDevice;

/**
 * Receives a start notice, then a call with each EVBDevice found.
 */
public interface DeviceCallback {
    void onStarted();

    void onDeviceFound(EVBDevice device);
}
