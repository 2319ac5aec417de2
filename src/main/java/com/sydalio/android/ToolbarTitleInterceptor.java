/*
 * After a view is inflated, sets a platform Toolbar's title to the localized string for the
 * resource referenced by its title attribute, or by the title in a style it references. The chain
 * runs first so the view exists, and the response is passed on unchanged.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

final class ToolbarTitleInterceptor implements Interceptor {
    /**
     * android.widget.Toolbar exists from API 21 (LOLLIPOP), so the version is checked before
     * instanceof; on older devices no view counts as a toolbar.
     */
    private static boolean isToolbar(View view) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view instanceof Toolbar;
    }

    private static void setToolbarTitle(View toolbar, Context context, int id) {
        if (isToolbar(toolbar)) {
            ((Toolbar) toolbar).setTitle(AppLocalizer.getLocalizedString(context, id));
        }
    }

    @Override
    public final InflateResult intercept(Chain chain) {
        InflateResult response = chain.proceed(chain.request());
        View view = response.view();
        AttributeSet attrs = response.attrs();
        Context context = response.context();

        if (view != null && isToolbar(view)) {
            if (attrs != null) {
                for (int i = 0; i < attrs.getAttributeCount(); i++) {
                    String attr = attrs.getAttributeValue(i);
                    // Only @-references are handled, and literal titles keep whatever inflation
                    // set. Title names with the android: prefix, the app: prefix or no prefix all
                    // match.
                    if (attr != null && attr.startsWith("@"))
                        switch (attrs.getAttributeName(i)) {
                            case "android:title":
                            case "app:title":
                            case "title":
                                setToolbarTitle(view, context, attrs.getAttributeResourceValue(i, 0));
                                break;
                            case "style":
                                int[] attributes = new int[]{android.R.attr.title};
                                TypedArray ta = context.obtainStyledAttributes(attrs.getAttributeResourceValue(i, 0), attributes);

                                int titleId = ta.getResourceId(0, -1);

                                // getResourceId returns -1 when the style has no title, and this
                                // check skips that case.
                                if (titleId > 0) setToolbarTitle(view, context, titleId);

                                ta.recycle();
                                break;
                        }
                }
            }
        }
        return response;
    }
}
