/*
 * Client state for a timeout, with an optional message; the no-argument form passes null.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class TimeoutState extends EVBClient.ClientState {
    public TimeoutState(String message) {
        super(message);
    }

    public TimeoutState() {
        this(null);
    }
}
