package com.sydalio.android;

/**
 * Receives whether loading the strings succeeded.
 */
public interface LoadCallback {
    /**
     * success is also false when sync is called before Sydalio is ready.
     */
    void onResult(boolean success);
}
