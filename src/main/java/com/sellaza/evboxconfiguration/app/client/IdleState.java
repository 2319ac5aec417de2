package com.sellaza.evboxconfiguration.app.client;

/**
 * Only INSTANCE exists, since the constructor is private; its message is always null.
 */
public final class IdleState extends EVBClient.ClientState {
    public static final IdleState INSTANCE = new IdleState();

    private IdleState() {
        super(null);
    }
}
