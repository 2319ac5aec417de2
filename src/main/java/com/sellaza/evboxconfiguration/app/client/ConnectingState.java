package com.sellaza.evboxconfiguration.app.client;

/**
 * Only INSTANCE exists, since the constructor is private; its message is always null.
 */
public final class ConnectingState extends EVBClient.ClientState {
    public static final ConnectingState INSTANCE = new ConnectingState();

    private ConnectingState() {
        super(null);
    }
}
