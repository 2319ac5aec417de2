/*
 * Value holder for one BLE detail: an int type, an int length and a byte array. The array
 * reference passed in is stored and returned as is by getData, so changes to it by the caller show
 * through. Length has no getter and only feeds equals, hashCode and toString.
 */
package com.sellaza.evboxconfiguration.ble;

import java.util.Arrays;
import java.util.Objects;

final class BleDetail {
    private final int type;
    private final int length;
    private final byte[] data;

    public BleDetail(int type, int length, byte[] data) {
        this.type = type;
        this.length = length;
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BleDetail) {
                BleDetail other = (BleDetail) o;
                if (type == other.type && length == other.length && Objects.equals(data, other.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With null data the array part adds 0, so type 1 and length 2 hash to (1*31+2)*31 = 1023.
        int result = (type * 31 + length) * 31;
        byte[] data = this.data;
        return result + (data != null ? Arrays.hashCode(data) : 0);
    }

    @Override
    public String toString() {
        return "BleDetail(type=" + type + ", length=" + length + ", data=" + Arrays.toString(data) + ")";
    }
}
