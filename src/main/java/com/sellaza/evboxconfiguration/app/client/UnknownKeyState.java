/*
 * Singleton client state for an unknown key, built with a null message.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class UnknownKeyState extends EVBClient.ClientState {
    public static final UnknownKeyState INSTANCE = new UnknownKeyState();

    private UnknownKeyState() {
        super(null);
    }
}
