/*
 * Maps a Wi-Fi or cellular RSSI reading to one of five signal-strength drawables, using the same
 * thresholds for both kinds.
 */
package com.sellaza.evboxconnect.ui.components;

import com.sellaza.evboxconnect.R;

public final class ConnectivityIconMapper {

    /**
     * Inclusive bands: -89 and below gives none, -88 to -78 gives one, -77 to -67 gives two, -66
     * to -56 gives three, and -55 and above gives four. The bands cover every int, so -70 gives
     * ic_wifi_two and 0 gives ic_wifi_four.
     */
    public static final int getWifiIcon(int rssi) {
        if (Integer.MIN_VALUE <= rssi && -89 >= rssi) {
            return R.drawable.ic_wifi_none;
        }
            if (-88 <= rssi && -78 >= rssi) {
                return R.drawable.ic_wifi_one;
            }
            if (-77 <= rssi && -67 >= rssi) {
                return R.drawable.ic_wifi_two;
            }
            if (-66 <= rssi && -56 >= rssi) {
                return R.drawable.ic_wifi_three;
            }
            if (-55 <= rssi && Integer.MAX_VALUE >= rssi) {
                return R.drawable.ic_wifi_four;
            }
        return R.drawable.ic_wifi_none;
    }

    /**
     * Uses the same bands as getWifiIcon with the cell drawables, so -80 gives ic_cell_one.
     */
    public static final int getCellIcon(int rssi) {
        if (Integer.MIN_VALUE <= rssi && -89 >= rssi) {
            return R.drawable.ic_cell_none;
        }
            if (-88 <= rssi && -78 >= rssi) {
                return R.drawable.ic_cell_one;
            }
            if (-77 <= rssi && -67 >= rssi) {
                return R.drawable.ic_cell_two;
            }
            if (-66 <= rssi && -56 >= rssi) {
                return R.drawable.ic_cell_three;
            }
            if (-55 <= rssi && Integer.MAX_VALUE >= rssi) {
                return R.drawable.ic_cell_four;
            }
        return R.drawable.ic_cell_none;
    }
}
