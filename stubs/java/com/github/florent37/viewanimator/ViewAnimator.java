/*
 * Stand-in for the ViewAnimator library (com.github.florent37:viewanimator, not served): steps
 * that animate views' alpha, run one after another; a step's onStart runs as it begins and its
 * onStop as it ends. Only the members that the app calls.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final List<AnimationBuilder> steps = new ArrayList<>();

    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addStep(views);
    }

    private AnimationBuilder addStep(View... views) {
        AnimationBuilder step = new AnimationBuilder(this, views);
        steps.add(step);
        return step;
    }

    private void run(int index) {
        if (index >= steps.size()) return;
        AnimationBuilder step = steps.get(index);
        List<Animator> animators = new ArrayList<>();
        for (View view : step.views) {
            // Only alpha becomes an animator here; the ViewAnimator library's builder also offers
            // translation, scale and rotation.
            if (step.alphaValues != null) animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, step.alphaValues));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(step.duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (step.startListener != null) step.startListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (step.stopListener != null) step.stopListener.onStop();
                run(index + 1);
            }
        });
        set.start();
    }

    public interface StartListener {
        void onStart();
    }

    public interface StopListener {
        void onStop();
    }

    public static class AnimationBuilder {
        private final ViewAnimator viewAnimator;
        private final View[] views;
        private float[] alphaValues;
        private long duration = 300;
        private StartListener startListener;
        private StopListener stopListener;

        private AnimationBuilder(ViewAnimator viewAnimator, View[] views) {
            this.viewAnimator = viewAnimator;
            this.views = views;
        }

        public AnimationBuilder alpha(float... values) {
            alphaValues = values;
            return this;
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder onStart(StartListener listener) {
            startListener = listener;
            return this;
        }

        public AnimationBuilder onStop(StopListener listener) {
            stopListener = listener;
            return this;
        }

        public AnimationBuilder thenAnimate(View... views) {
            return viewAnimator.addStep(views);
        }

        public void start() {
            viewAnimator.run(0);
        }
    }
}
