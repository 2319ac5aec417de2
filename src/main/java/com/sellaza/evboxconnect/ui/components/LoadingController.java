/*
 * Shows or hides a loading overlay, starting the looping loading animation when shown and
 * cancelling it when hidden.
 */
package com.sellaza.evboxconnect.ui.components;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.sellaza.evboxconnect.R;
import com.sellaza.evboxconnect.liveData.ViewExtensionsKt;

public final class LoadingController {
    private final LottieAnimationView loaderView;
    private final View loadingWrapper;

    public LoadingController(View loadingWrapper, LottieAnimationView loaderView) {
        this.loadingWrapper = loadingWrapper;
        this.loaderView = loaderView;
    }

    /**
     * Only TRUE shows the loader; false and null both hide it.
     */
    public final void setLoading(Boolean isLoading) {
        if (Boolean.TRUE.equals(isLoading)) {
            this.loadingWrapper.setVisibility(View.VISIBLE);
            ViewExtensionsKt.startInfiniteAnimation(this.loaderView, R.raw.loading);
            return;
        }
        // INVISIBLE, so the wrapper keeps its layout space.
        this.loadingWrapper.setVisibility(View.INVISIBLE);
        // Cancelling stops the animation, which would otherwise keep running while the wrapper is
        // hidden.
        this.loaderView.cancelAnimation();
    }
}
