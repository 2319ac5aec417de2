package com.sydalio.android;

/**
 * Sydalio under its other name.
 */
public final class i_2 extends Sydalio {

    private i_2() {
    }
}
