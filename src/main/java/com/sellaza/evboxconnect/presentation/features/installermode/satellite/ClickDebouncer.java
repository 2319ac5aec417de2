/*
 * Throttles repeated clicks per key using a map the caller owns, which records the time of each
 * key's last allowed click.
 */
package com.sellaza.evboxconnect.presentation.features.installermode.satellite;

import java.util.HashMap;

public final class ClickDebouncer {
    private static final long CLICK_DEBOUNCE_TIME_MILLIS = 3000L;

    public static final boolean isAllowed(HashMap clicks, String key) {
        return checkAndRecord(clicks, key);
    }

    private static final boolean checkAndRecord(HashMap<String, Long> clicks, String key) {
        long now = System.currentTimeMillis();
        Long time = clicks.get(key);
        boolean allowed;
        // An unseen key counts as last clicked at time zero, so it passes. A refused click leaves
        // the stored time unchanged, and a click exactly 3000 ms later is still refused.
        if (now - (time == null ? 0L : time) > CLICK_DEBOUNCE_TIME_MILLIS) {
            clicks.put(key, System.currentTimeMillis());
            allowed = true;
        } else {
            allowed = false;
        }

        return allowed;
    }
}
