/*
 * Singleton client state for a failed scan, built with a null message.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class ScanFailedState extends EVBClient.ClientState {
    public static final ScanFailedState INSTANCE = new ScanFailedState();

    private ScanFailedState() {
        super(null);
    }
}
