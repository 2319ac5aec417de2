/*
 * Two constants, RF and RS, that SatelliteMapper passes unchanged into every SatelliteItem it
 * builds.
 */
package com.sellaza.evboxconnect.connection.mapping;

public enum ConnectionType {
    RF,
    RS
}
