/*
 * Client state for an error, with an optional message; the no-argument form passes null.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class ErrorState extends EVBClient.ClientState {
    public ErrorState(String error) {
        super(error);
    }

    public ErrorState() {
        this(null);
    }
}
