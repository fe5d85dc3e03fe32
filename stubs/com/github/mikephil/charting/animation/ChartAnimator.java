package com.github.mikephil.charting.animation;

import android.animation.ValueAnimator;

/**
 * Stand-in for MPAndroidChart's animator (the library is not served): grows the drawn values
 * from 0 to their full height, redrawing the chart on each step.
 */
public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener mListener;

    private float mPhaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        mListener = listener;
    }

    public void animateY(int durationMillis) {
        // This runs with ValueAnimator's default accelerate-decelerate interpolator, where
        // MPAndroidChart's animateY(int) eases linearly.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            mListener.onAnimationUpdate(animation);
        });
        animator.start();
    }

    /**
     * The share of each y value drawn, 0 to 1.
     */
    public float getPhaseY() {
        return mPhaseY;
    }
}
