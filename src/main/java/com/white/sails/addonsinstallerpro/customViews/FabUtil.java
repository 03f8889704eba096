/*
 * Builds ValueAnimators that feed a progress ring's values to an OnFabValueCallback and redraw the
 * view on every frame. Each animator reports only its own value and passes -1 for the other three,
 * so the receiver has to skip -1 arguments rather than apply them. Neither animator is started
 * here; the caller starts it and sets any repeat.
 */
package com.white.sails.addonsinstallerpro.customViews;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Animators for MyExtendedFloatingActionButton's progress ring.
 */
public class FabUtil {
    /**
     * Milliseconds for one progress change. The decelerate interpolator moves the ring fast at
     * first and then settles it on the target.
     */
    private static final int PROGRESS_DURATION = 500;
    private static final int ANGLE_DURATION = 2000;

    public interface OnFabValueCallback {
        /**
         * -1 marks a value that did not change.
         */
        void onIndeterminateValuesChanged(float sweep, float offset, float angle, float progress);
    }

    public static ValueAnimator createProgressAnimator(View view, float from, float to, OnFabValueCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(PROGRESS_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            // The view is invalidated after the callback so that the redraw sees the value just
            // stored.
            callback.onIndeterminateValuesChanged(-1, -1, -1, (float) animation.getAnimatedValue());
            view.invalidate();
        });
        return animator;
    }

    public static ValueAnimator createStartAngleAnimator(View view, OnFabValueCallback callback) {
        // One run goes through a full 360-degree turn, from -90 to 270, at constant speed over
        // 2000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(-90f, 270f);
        animator.setDuration(ANGLE_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            callback.onIndeterminateValuesChanged(-1, -1, (float) animation.getAnimatedValue(), -1);
            view.invalidate();
        });
        return animator;
    }
}
