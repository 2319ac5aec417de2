/*
 * A ViewPump interceptor that lets inflation run first and then, for a FrameLayout that isKindOf
 * reports as a BottomNavigationView, localizes the menu named by its "menu" XML attribute. The
 * inflate result is always returned unchanged.
 */
package com.sydalio.android;

import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

public final class MenuLocalizationInterceptor implements Interceptor {

    public MenuLocalizationInterceptor() {
    }

    @Override
    public final InflateResult intercept(Interceptor.Chain chain) {
        InflateResult response = chain.proceed(chain.request());
        String name;
        int index;

        View view = response.view();
        AttributeSet attrs = response.attrs();

        // localize the menu of an inflated BottomNavigationView given by its "menu" attribute
        if (view != null && (view instanceof FrameLayout && SydalioCore.isKindOf(view.getClass(), "BottomNavigationView")) && attrs != null) {
            for (index = 0; index < attrs.getAttributeCount(); ++index) {
                name = attrs.getAttributeName(index);
                if (name.equals("menu")) {
                    try {
                        // getMenu is called by reflection, so the view's class is never referenced
                        // by type; a view without that method throws, and the catch prints the
                        // trace and moves on.
                        Menu menu = (Menu) view.getClass().getMethod("getMenu").invoke(view);
                        // The attribute's resource id, or 0 when it is not a resource reference;
                        // localizeBottomNavigationMenu does nothing until Sydalio is ready.
                        AppLocalizer.localizeBottomNavigationMenu(attrs.getAttributeResourceValue(index, 0), menu);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return response;
    }
}
