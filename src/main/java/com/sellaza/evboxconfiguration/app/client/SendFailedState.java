/*
 * Singleton client state for a failed send, built with a null message.
 */
package com.sellaza.evboxconfiguration.app.client;

public final class SendFailedState extends EVBClient.ClientState {
    public static final SendFailedState INSTANCE = new SendFailedState();

    private SendFailedState() {
        super(null);
    }
}
