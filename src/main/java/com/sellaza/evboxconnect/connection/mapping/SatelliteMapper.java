/*
 * Builds SatelliteItem view models from either an EVBSatellite or an EVBConnectorKWhMeterAddress,
 * and turns an item back into a pairing string. Both builders pass the caller's ConnectionType
 * through unchanged, and both use the ChargeBox type value when no type is known.
 */
package com.sellaza.evboxconnect.connection.mapping;

import com.sellaza.evboxconfiguration.domain.models.EVBConnectorKWhMeterAddress;
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite;
import com.sellaza.evboxconfiguration.domain.models.SatelliteType;
import com.sellaza.evboxconnect.R;
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteItem;
import com.sellaza.evboxconnect.ui.components.RssiIconMapper;

public final class SatelliteMapper {
    /**
     * A null serial number becomes an empty string and a null type becomes the ChargeBox value. A
     * null RSSI counts as 0, which getRssiIcon turns into 0 / 2 - 130 = -130 and so the no-signal
     * icon.
     */
    public static final SatelliteItem toViewModel(EVBSatellite satellite, ConnectionType connectionType) {
        String serialnumber = satellite.getSerialnumber();
        if (serialnumber == null) {
            serialnumber = "";
        }
        // The serial number is read a second time so the same value fills both the first and the
        // second SatelliteItem arguments.
        String serialnumber2 = satellite.getSerialnumber();
        if (serialnumber2 == null) {
            serialnumber2 = "";
        }
        String type = satellite.getType();
        if (type == null) {
            type = SatelliteType.ChargeBox.getValue();
        }
        Integer rssi = satellite.getRssi();
        return new SatelliteItem(serialnumber, serialnumber2, type, connectionType, RssiIconMapper.getRssiIcon(rssi != null ? rssi.intValue() : 0));
    }

    /**
     * Unlike the satellite overload, a null serial number is passed on as is, and the icon is
     * always the device hub drawable, with no RSSI involved.
     */
    public static final SatelliteItem toViewModel(EVBConnectorKWhMeterAddress meterAddress, ConnectionType connectionType) {
        return new SatelliteItem(meterAddress.getSerialnumber(), meterAddress.getSerialnumber(), SatelliteType.ChargeBox.getValue(), connectionType, R.drawable.ic_device_hub);
    }

    /**
     * Joins type and id with a dot, so type T and id S give T.S; a null part appears as the text
     * null.
     */
    public static final String toPairPayload(SatelliteItem item) {
        return item.getType() + "." + item.getId();
    }
}
