/*
 * Mutable buffer for collecting one incoming message. It holds the text so far, a flag for whether
 * the message is complete, and an expected length. Callers fill it through the setters and call
 * reset to start the next message. The no-argument constructor starts from an empty text, false
 * and 0.
 */
package com.sellaza.evboxconfiguration.ble;

import java.util.Objects;

public final class ReceivedMessages {
    private String message;
    private boolean fullyReceived;
    private int messageLength;

    public ReceivedMessages(String message, boolean fullyReceived, int messageLength) {
        this.message = message;
        this.fullyReceived = fullyReceived;
        this.messageLength = messageLength;
    }

    public ReceivedMessages() {
        this("", false, 0);
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return message;
    }

    public final int getMessageLength() {
        return messageLength;
    }

    // Clears the buffered message so a new one can be collected
    public final void reset() {
        // These are the same values the no-argument constructor sets, so a reset instance equals a
        // freshly built one.
        message = "";
        fullyReceived = false;
        messageLength = 0;
    }

    public final boolean isFullyReceived() {
        return fullyReceived;
    }

    public final void setFullyReceived(boolean fullyReceived) {
        this.fullyReceived = fullyReceived;
    }

    public final void setMessageLength(int messageLength) {
        this.messageLength = messageLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReceivedMessages) {
                ReceivedMessages other = (ReceivedMessages) o;
                // Every field takes part in equality and hashing, and every field can be changed
                // by a setter or reset, so an instance changes its hash while it sits in a
                // hash-based collection.
                if (Objects.equals(message, other.message) && fullyReceived == other.fullyReceived
                        && messageLength == other.messageLength) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String message = this.message;
        // A null message hashes as 0, so a null message, true and length 5 give (0*31+1)*31+5 =
        // 36.
        int result = (message != null ? message.hashCode() : 0) * 31;
        return (result + (fullyReceived ? 1 : 0)) * 31 + messageLength;
    }

    @Override
    public String toString() {
        return "ReceivedMessages(message=" + message + ", fullyReceived=" + fullyReceived + ", messageLength="
                + messageLength + ")";
    }
}
