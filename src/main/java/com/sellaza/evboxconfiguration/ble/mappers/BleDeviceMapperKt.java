/*
 * Converts one BLE scan result into an EvbDeviceClient. It fills in the device name, MAC address
 * and RSSI, and sets the ESP32 flag from the advertised UUID. The alias and authorization slots
 * are left null because a scan does not supply them.
 */
package com.sellaza.evboxconfiguration.ble.mappers;

import com.sellaza.evboxconfiguration.app.client.EvbDeviceClient;
import com.sellaza.evboxconfiguration.ble.ScanUuidMatcherKt;
import com.sellaza.evboxconfiguration.domain.models.EVBDevice;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

public final class BleDeviceMapperKt {
    public static final EVBDevice toEVBDevice(ScanResult scanResult) {
        RxBleDevice bleDevice = scanResult.getBleDevice();
        String name = bleDevice.getName();
        String macAddress = scanResult.getBleDevice().getMacAddress();
        int rssi = scanResult.getRssi();
        // ESP32 devices are recognised by the advertised 16-bit UUID
        boolean isEsp32 = ScanUuidMatcherKt.matches16BitUuid(scanResult, "A002");
        return new EvbDeviceClient(name, null, macAddress, rssi, null, isEsp32);
    }
}
