/*
 * Context wrapper that runs the base context through ViewPump's wrapper before delegating, so view
 * inflation passes through ViewPump.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.ContextWrapper;

public class SydalioContextWrapper extends ContextWrapper {

    SydalioContextWrapper(Context base) {
        super(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
        SydalioLog.debug("ALContextWrapper wrapped");
    }

}
