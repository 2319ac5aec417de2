package com.sellaza.evboxconfiguration.app.client;

/**
 * Only INSTANCE exists, since the constructor is private; its message is always null.
 */
public final class ConnectedState extends EVBClient.ClientState {
    public static final ConnectedState INSTANCE = new ConnectedState();

    private ConnectedState() {
        super(null);
    }
}
