/*
 * Callback with two hooks: one receives a text string, the other an exception.
 */
package com.sellaza.barcode;

public interface BarcodeListener {
    void onText(String text);
    void onError(Exception exception);
}
