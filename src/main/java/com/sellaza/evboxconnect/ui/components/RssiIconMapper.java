/*
 * Maps a raw RSSI reading, such as the one SatelliteMapper passes, to one of four signal
 * drawables.
 */
package com.sellaza.evboxconnect.ui.components;

import com.sellaza.evboxconnect.R;

public final class RssiIconMapper {

    public static final int getRssiIcon(int rssi) {
        // Convert the raw reading to dBm
        int dBm = (rssi / 2) - 130;
        // Integer division truncates, so 100 gives -80 and ic_signal_one, 83 gives -89 and
        // ic_signal_none, and 150 gives -55 and ic_signal_three.
        if (Integer.MIN_VALUE <= dBm && -89 >= dBm) {
            return R.drawable.ic_signal_none;
        }
            if (-88 <= dBm && -73 >= dBm) {
                return R.drawable.ic_signal_one;
            }
            if (-72 <= dBm && -56 >= dBm) {
                return R.drawable.ic_signal_two;
            }
            if (-55 <= dBm && Integer.MAX_VALUE >= dBm) {
                return R.drawable.ic_signal_three;
            }
        return R.drawable.ic_signal_none;
    }
}
