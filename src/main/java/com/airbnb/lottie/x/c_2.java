package com.airbnb.lottie.x;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * Holds a fixed value; a(frameInfo) returns it unless a subclass overrides a(frameInfo).
 */
public class c_2<T> {
  private final LottieFrameInfo<T> a = new LottieFrameInfo<>();

  protected T b = null;

  public c_2() {
  }

  public c_2(T value) {
    this.b = value;
  }

  public T a(LottieFrameInfo<T> keyframeState) {
    return b;
  }

  /**
   * Refills the one shared state object in field a on every call, so a(frameInfo) sees it
   * overwritten by the next call.
   */
  public final T a(float startFrame, float endFrame, T startValue, T endValue, float interpolatedKeyframeProgress, float linearKeyframeProgress, float overallProgress) {
    LottieFrameInfo<T> keyframeState = this.a;
    keyframeState.set(startFrame, endFrame, startValue, endValue,
        interpolatedKeyframeProgress, linearKeyframeProgress, overallProgress);
    return a(keyframeState);
  }

  public final void a(BaseKeyframeAnimation<?, ?> listener) {
  }
}
