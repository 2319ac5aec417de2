package com.sellaza.evboxconfiguration;

import com.sellaza.evboxconfiguration.domain.models.EVBDevice;

/**
 * Receives a call with each EVBDevice found, then a notice when the scan stops.
 */
public interface DeviceCallback {
    void onScanStopped();

    void onDeviceFound(EVBDevice device);
}
