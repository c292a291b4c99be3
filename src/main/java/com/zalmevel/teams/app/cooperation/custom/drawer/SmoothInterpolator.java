/*
 * Quintic ease-out curve f(t) = (t - 1)^5 + 1; for example f(0.5) = 0.96875, so motion rises fast
 * and then settles at 1.
 */
package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.view.animation.Interpolator;

/**
 * 阻尼插值器
 */
class SmoothInterpolator implements Interpolator {
  @Override public float getInterpolation(float t) {
    t -= 1.0f;
    return t * t * t * t * t + 1;
  }
}
