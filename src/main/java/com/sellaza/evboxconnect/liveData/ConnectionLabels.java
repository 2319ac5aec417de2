/*
 * Fills a connection status TextView with a label and a left icon, based on a ConnectionInfo and
 * an online flag. refreshConnectionLabels chooses one of three paths (offline, cellular or Wi-Fi),
 * and the private helpers set the text and icon for the placeholder cases. When a link itself is
 * not online, its signal icon is still shown, with a cross laid over it by setCompoundIcons.
 * Signal strength is turned into icons by ConnectivityIconMapper.
 */
package com.sellaza.evboxconnect.liveData;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.sellaza.evboxconnect.R;
import com.sellaza.evboxconnect.domain.connection.ConnectionInfo;
import com.sellaza.evboxconnect.ui.components.ConnectivityIconMapper;

public final class ConnectionLabels {

    /**
     * Only isOnline equal to TRUE counts as online; false and null both lead to the offline
     * placeholder. When online, a CELL connection with a SIM shows the cell label and one without
     * shows the no-SIM placeholder. Any other or missing type falls through to Wi-Fi, which shows
     * the SSID when it is non-empty and otherwise the Wi-Fi placeholder, also when connectionInfo
     * is null.
     */
    public static final void refreshConnectionLabels(TextView textView, ConnectionInfo connectionInfo, Boolean isOnline) {
        if (Boolean.TRUE.equals(isOnline)) {
            ConnectionInfo.ConnectionType connectionType = connectionInfo != null ? connectionInfo.getConnectionType() : null;
            if (connectionType != null) {
                switch (connectionType) {
                    case CELL:
                        // connectionInfo cannot be null here, because connectionType could only
                        // have been read from it.
                        if (connectionInfo.getCellSimCard()) {
                            Sydalio.setText(textView, Sydalio.getString(R.string.charger_detail_cell_connection, ""));
                            Integer cellRssi = connectionInfo.getCellRssi();
                            // A null RSSI is treated as 0, which falls in the top band of
                            // getCellIcon.
                            int cellIcon = ConnectivityIconMapper.getCellIcon(cellRssi != null ? cellRssi.intValue() : 0);
                            if (connectionInfo.isCellOnline()) {
                                ViewExtensionsKt.setDrawableLeft(textView, cellIcon);
                                return;
                            }
                            // Cell link not online: the cross is shifted by spacing_100 and the
                            // signal icon is pulled left by spacing_25.
                            setCompoundIcons(textView, cellIcon, textView.getResources().getDimensionPixelSize(R.dimen.spacing_100), textView.getResources().getDimensionPixelSize(R.dimen.spacing_25));
                            return;
                        }
                        showCellNoSimPlaceholder(textView);
                        return;
                    default:
                        break;
                }
            }
            if (connectionInfo != null) {
                CharSequence wifiSsid = connectionInfo.getWifiSsid();
                // An empty SSID is treated like a missing one and ends at the Wi-Fi placeholder.
                if (wifiSsid != null && wifiSsid.length() > 0) {
                    Sydalio.setText(textView, connectionInfo.getWifiSsid());
                    Integer wifiRssi = connectionInfo.getWifiRssi();
                    int wifiIcon = ConnectivityIconMapper.getWifiIcon(wifiRssi != null ? wifiRssi.intValue() : 0);
                    if (connectionInfo.isWifiOnline()) {
                        ViewExtensionsKt.setDrawableLeft(textView, wifiIcon);
                        return;
                    }
                    // Wi-Fi link not online: the cross is shifted by spacing_75 and the signal
                    // icon is not moved.
                    setCompoundIcons(textView, wifiIcon, textView.getResources().getDimensionPixelSize(R.dimen.spacing_75), 0);
                    return;
                }
            }
            showWifiPlaceholder(textView);
        } else {
            showOfflinePlaceholder(textView);
        }
    }

    private static final void showWifiPlaceholder(TextView textView) {
        String stringById = Sydalio.getString(R.string.charger_detail_wifi_placeholder, "");
        Sydalio.setText(textView, stringById);
        // The lowest RSSI maps to the "no signal" icon
        ViewExtensionsKt.setDrawableLeft(textView, ConnectivityIconMapper.getWifiIcon(Integer.MIN_VALUE));
    }

    // Draws the signal icon with a cross over it to mark the connection as offline
    private static final void setCompoundIcons(TextView textView, int normalIcon, int diff, int normalIconInset) {
        // Vertical offset applied to the cross layer only.
        int crossVerticalInset = textView.getResources().getDimensionPixelSize(R.dimen.spacing_50);
        LayerDrawable drawableCollection = new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(textView.getContext(), normalIcon), ContextCompat.getDrawable(textView.getContext(), R.drawable.ic_cross)});
        // Each layer gets equal and opposite insets (left against right, top against bottom), so
        // it keeps its size and is only moved. The icon moves left by normalIconInset, and the
        // cross moves right by diff and down by the spacing_50 offset.
        drawableCollection.setLayerInset(0, -normalIconInset, 0, normalIconInset, 0);
        drawableCollection.setLayerInset(1, diff, crossVerticalInset, -diff, -crossVerticalInset);
        // Any top, right or bottom compound drawables are cleared, and the layered drawable is
        // sized from its intrinsic bounds.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableCollection, null, null, null);
    }

    private static final void showOfflinePlaceholder(TextView textView) {
        String stringById = Sydalio.getString(R.string.charger_detail_offline_placeholder, "");
        Sydalio.setText(textView, stringById);
        ViewExtensionsKt.setDrawableLeft(textView, 0);
    }

    /**
     * Shown for a CELL connection without a SIM; Integer.MIN_VALUE selects the no-signal cell
     * icon.
     */
    private static final void showCellNoSimPlaceholder(TextView textView) {
        String stringById = Sydalio.getString(R.string.charger_detail_cell_no_sim_placeholder, "");
        Sydalio.setText(textView, stringById);
        ViewExtensionsKt.setDrawableLeft(textView, ConnectivityIconMapper.getCellIcon(Integer.MIN_VALUE));
    }
}
