package com.sellaza.evboxconfiguration.app.client;

/**
 * Carries a message, so unlike the singleton states each message needs its own instance.
 */
public final class MessageState extends EVBClient.ClientState {
    public MessageState(String message) {
        super(message);
    }

    public MessageState() {
        this(null);
    }
}
