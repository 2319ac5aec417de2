/*
 * A ClientState with one shared instance, INSTANCE, built by passing null to its parent
 * constructor.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class ConnectionLostState extends EVBClient.ClientState {
    public static final ConnectionLostState INSTANCE = new ConnectionLostState();

    /**
     * Private, so no other instance can be made.
     */
    private ConnectionLostState() {
        super(null);
    }
}
