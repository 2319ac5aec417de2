/*
 * Immutable value object for one satellite entry, holding an id, title, type, connection type and
 * an int row icon. The constructor rejects a null in any of the four reference fields. equals,
 * hashCode and toString all use all five fields, so items built from equal values compare equal
 * and hash alike.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite;

import com.sellaza.evboxconnect.connection.mapping.ConnectionType;

import kotlin.jvm.internal.Intrinsics;

public final class SatelliteItem {
    private final String id;
    private final String title;
    private final String type;
    private final ConnectionType connectionType;
    /**
     * The row icon is stored as given, and no range or validity check is applied.
     */
    private final int rowIcon;

    public final ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public final String getId() {
        return this.id;
    }

    public final int getRowIcon() {
        return this.rowIcon;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public SatelliteItem(String id, String title, String type, ConnectionType connectionType, int rowIcon) {
        super();
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        this.id = id;
        this.title = title;
        this.type = type;
        this.connectionType = connectionType;
        this.rowIcon = rowIcon;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (object instanceof SatelliteItem) {
                SatelliteItem other = (SatelliteItem) object;
                // Fields are compared in declaration order. Any mismatch, or an argument that is
                // not a SatelliteItem, including null, falls through to false.
                if (Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.title, other.title) && Intrinsics.areEqual(this.type, other.type) && Intrinsics.areEqual(this.connectionType, other.connectionType)) {
                    if (this.rowIcon == other.rowIcon) {
                        return true;
                    }
                    return false;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        String text = this.id;
        // The result is ((((h(id)*31 + h(title))*31 + h(type))*31 + h(connectionType))*31 +
        // rowIcon), with int overflow wrapping silently. The null guards cannot trigger after the
        // constructor's checks.
        int result = (text != null ? text.hashCode() : 0) * 31;
        text = this.title;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.type;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        ConnectionType connection = this.connectionType;
        return (result + (connection != null ? connection.hashCode() : 0)) * 31 + this.rowIcon;
    }

    @Override
    public String toString() {
        // The printed label reads ItemViewModel rather than the class name, so log searches must
        // look for that prefix.
        return "ItemViewModel(id=" + this.id + ", title=" + this.title + ", type=" + this.type + ", connectionType=" + this.connectionType + ", rowIcon=" + this.rowIcon + ")";
    }
}
