/*
 * Singleton client state for a disconnected client, built with a null message.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class DisconnectedState extends EVBClient.ClientState {
    public static final DisconnectedState INSTANCE = new DisconnectedState();

    private DisconnectedState() {
        super(null);
    }
}
