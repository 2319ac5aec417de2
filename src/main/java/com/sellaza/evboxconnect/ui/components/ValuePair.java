/*
 * Pairs a value with attached data. getFirst is a second name for getValue, and toString shows
 * only the value, or null when the value is null.
 */
package com.sellaza.evboxconnect.ui.components;

public final class ValuePair {
    private Object value;
    private Object data;

    public ValuePair(Object value, Object data) {
        this.value = value;
        this.data = data;
    }

    public final Object getValue() {
        return this.value;
    }

    public final Object getFirst() {
        return this.value;
    }

    public final Object getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
