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
     * A null isLoading counts as not loading.
     */
    public final void setLoading(Boolean isLoading) {
        if (Boolean.TRUE.equals(isLoading)) {
            this.loadingWrapper.setVisibility(0);
            ViewExtensionsKt.startInfiniteAnimation(this.loaderView, R.raw.loading);
            return;
        }
        // 4 is View.INVISIBLE, so the wrapper keeps its layout space, while the 0 above is
        // View.VISIBLE.
        this.loadingWrapper.setVisibility(4);
        this.loaderView.cancelAnimation();
    }
}
