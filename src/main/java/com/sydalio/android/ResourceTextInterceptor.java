package com.sydalio.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * After inflation, finds TextViews whose text or hint comes from a resource reference and hands
 * those ids to AppLocalizer.
 */
final class ResourceTextInterceptor implements Interceptor {
    /**
     * Lets the chain inflate first, then inspects the finished view and its XML attributes; the
     * same response is returned in every case, so only the AppLocalizer calls differ.
     */
    @Override
    public final InflateResult intercept(Chain chain) {
        InflateResult response = chain.proceed(chain.request());
        View view = response.view();
        AttributeSet attrs = response.attrs();
        Context context = response.context();

        // TextView subclasses such as Button and EditText also pass this check.
        if (view instanceof TextView == false) {
            return response;
        }

        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attr = attrs.getAttributeValue(i);
                // Only values starting with @ are handled, and literal text is left alone. The
                // names match both with and without the android: prefix.
                if (attr != null && attr.startsWith("@")) {
                    switch (attrs.getAttributeName(i)) {
                        case "android:text":
                        case "text":
                            // getAttributeResourceValue yields 0 when the value does not resolve
                            // to a resource id.
                            AppLocalizer.setTextResource(view, attrs.getAttributeResourceValue(i, 0));
                            break;
                        case "android:hint":
                        case "hint":
                            AppLocalizer.setHintResource(view, attrs.getAttributeResourceValue(i, 0));
                            break;
                        case "style":
                            TypedArray ta = context.obtainStyledAttributes(attrs.getAttributeResourceValue(i, 0), new int[]{android.R.attr.text, android.R.attr.hint});
                            // Missing entries give -1, and the checks below also skip 0, so only
                            // real ids reach AppLocalizer; recycle releases the TypedArray once
                            // both ids are read.
                            int textId = ta.getResourceId(0, -1);
                            int hintId = ta.getResourceId(1, -1);

                            if (textId > 0) AppLocalizer.setTextResource(view, textId);
                            if (hintId > 0) AppLocalizer.setHintResource(view, hintId);

                            ta.recycle();
                            break;
                    }
                }
            }
        }
        return response;
    }
}
