/*
 * Wraps an RxBleClient given at construction in a single final field.
 */
package com.sellaza.evboxconfiguration.data.ble;

import com.polidea.rxandroidble2.RxBleClient;

public final class BleClientWrapper {
    private final RxBleClient rxBleClient;

    public BleClientWrapper(RxBleClient rxBleClient) {
        this.rxBleClient = rxBleClient;
    }
}
