package com.sellaza.evboxconfiguration.app.client;

/**
 * Singleton state with no message; compare against INSTANCE rather than creating copies.
 */
public final class ScanningState extends EVBClient.ClientState {
    public static final ScanningState INSTANCE = new ScanningState();

    private ScanningState() {
        super(null);
    }
}
