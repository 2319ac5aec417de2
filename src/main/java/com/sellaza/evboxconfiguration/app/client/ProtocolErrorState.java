package com.sellaza.evboxconfiguration.app.client;

/**
 * Reported when a reply mentions a protocol error; only INSTANCE exists and its message is null.
 */
public final class ProtocolErrorState extends EVBClient.ClientState {
    public static final ProtocolErrorState INSTANCE = new ProtocolErrorState();

    private ProtocolErrorState() {
        super(null);
    }
}
