package com.airbnb.lottie.x;

/**
 * Holds a fixed value; a(b) returns it unless a subclass overrides a(b).
 */
public class c_2<T> {
  private final b<T> a = new b<>();

  protected T b = null;

  public c_2() {
  }

  public c_2(T value) {
    this.b = value;
  }

  public T a(b<T> keyframeState) {
    return b;
  }

  /**
   * Refills the one shared state object in field a on every call, so a(b) sees it overwritten by
   * the next call.
   */
  public final T a(float startFrame, float endFrame, T startValue, T endValue, float interpolatedKeyframeProgress, float linearKeyframeProgress, float overallProgress) {
    b<T> keyframeState = this.a;
    keyframeState.a(startFrame, endFrame, startValue, endValue,
        interpolatedKeyframeProgress, linearKeyframeProgress, overallProgress);
    return a(keyframeState);
  }

  public final void a(com.airbnb.lottie.r.c.a<?, ?> listener) {
  }
}
