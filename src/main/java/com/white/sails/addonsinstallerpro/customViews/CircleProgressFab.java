/*
 * Draws an indeterminate spinner over a floating action button: a full-circle track plus a
 * coloured arc whose start angle, sweep and rotation offset are driven by animators.
 * startAnimation makes both paints opaque and resetAnimation builds a chain of seven step
 * animations. Each step grows the arc's front end and then pulls in its back end while the whole
 * arc turns. When the chain ends without being cancelled it rebuilds and restarts itself. Animator
 * updates write the shared fields sweep, startAngle and rotateOffSet, which onDraw reads, and
 * stopAnimation, also run on detach, cancels the chain and hides both rings.
 */
package com.white.sails.addonsinstallerpro.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CircleProgressFab extends FloatingActionButton {

    /**
     * Smallest arc sweep in degrees, so a short stub of arc stays visible between phases; it is
     * also the initial startAngle.
     */
    private static final float INDETERMINANT_MIN_SWEEP = 15f;
    private int animationDuration;
    private Paint paintArc;
    private Paint paintCircle;
    /**
     * Side of the square the ring fits in, the smaller of width and height; 0 until measured.
     */
    private int size = 0;
    private RectF rectFArc;
    private RectF rectFCirle;
    private int thickness;
    private int animationSteps;
    private float sweep;
    private float startAngle;
    private float rotateOffSet;
    private AnimatorSet animatorSet;

    public CircleProgressFab(Context context) {
        super(context);
        init();
    }

    public CircleProgressFab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressFab(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        thickness = 8;
        rectFArc = new RectF();
        rectFCirle = new RectF();
        animationDuration = 8000;
        animationSteps = 7;
        paintArc = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        startAngle = INDETERMINANT_MIN_SWEEP;
        updatePaint();
    }

    /**
     * Both rectangles are the same square, grown outward by 10 - thickness on each side; with
     * thickness 8 and size 56 they span -2 to 58. It must run after size changes, since onDraw
     * reads the rectangles directly.
     */
    private void updateBounds() {
        rectFArc.set(thickness - 10, thickness - 10,
                size + 10 - thickness, size + 10 - thickness);
        rectFCirle.set(thickness - 10, thickness - 10,
                size + 10 - thickness, size + 10 - thickness);
    }

    private void updatePaint() {

        paintArc.setColor(Color.parseColor("#4b830d"));
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(thickness);

        paintCircle.setColor(Color.parseColor("#FFD8D8D8"));
        paintCircle.setStyle(Paint.Style.STROKE);
        paintCircle.setStrokeWidth(10);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        size = (w >= h) ? h : w;
        updateBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getPaddingLeft() + getPaddingRight();
        int h = getPaddingTop() + getPaddingBottom();

        int widthSize = getMeasuredWidth() - w;
        int heightSize = getMeasuredHeight() - h;

        // Forces a square view: the content side is the smaller measured side, so 56x60 with no
        // padding becomes 56x56.
        size = widthSize >= heightSize ? heightSize : widthSize;

        setMeasuredDimension(size + w, size + h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is drawn first so the arc paints over it.
        canvas.drawArc(rectFCirle, 0, 360, false, paintCircle);
        canvas.drawArc(rectFArc, startAngle + rotateOffSet, sweep, false, paintArc);
    }


    private AnimatorSet createIndeterminateAnimator(float step) {
        // With 7 steps, maxSweep = 360*6/7 + 15 ≈ 323.6°, the length the arc reaches at the end of
        // each front phase.
        final float maxSweep = 360f * (animationSteps - 1) / animationSteps + INDETERMINANT_MIN_SWEEP;
        // Each step's back end starts where the previous step's back end stopped: start = -90 +
        // step*308.6°, so step 0 begins at the top of the ring.
        final float start = -90f + step * (maxSweep - INDETERMINANT_MIN_SWEEP);

        // 前半部分的扫过效果
        ValueAnimator frontEndExtendAnimator = ValueAnimator.ofFloat(INDETERMINANT_MIN_SWEEP, maxSweep);
        // Integer division gives 8000/7/2 = 571 ms per half step, about 8 s for all seven steps.
        frontEndExtendAnimator.setDuration(animationDuration / animationSteps / 2);
        frontEndExtendAnimator.setInterpolator(new DecelerateInterpolator(1));
        frontEndExtendAnimator.addUpdateListener(animation -> {
            sweep = (float) animation.getAnimatedValue();
            invalidate();
        });

        // The rotation offset advances 720/7 ≈ 102.9° per step, split between the front and back
        // halves, so seven steps turn the arc twice.
        ValueAnimator frontEndRotateAnimator = ValueAnimator.ofFloat(720f * step / animationSteps, 720f * (step + 0.5f) / animationSteps);
        frontEndRotateAnimator.setDuration(animationDuration / animationSteps / 2);
        frontEndRotateAnimator.setInterpolator(new LinearInterpolator());
        frontEndRotateAnimator.addUpdateListener(animation -> rotateOffSet = (float) animation.getAnimatedValue());

        ValueAnimator backEndShrinkAnimator = ValueAnimator.ofFloat(start, start + maxSweep - INDETERMINANT_MIN_SWEEP);
        backEndShrinkAnimator.setDuration(animationDuration / animationSteps / 2);
        backEndShrinkAnimator.setInterpolator(new DecelerateInterpolator(1));
        backEndShrinkAnimator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            // Keeps the arc's end fixed while its start moves: sweep falls from maxSweep when
            // startAngle = start down to 15° when startAngle = start + 308.6°.
            sweep = maxSweep - startAngle + start;
            invalidate();
        });

        ValueAnimator backEndRotateAnimator = ValueAnimator.ofFloat(720f * (step + 0.5f) / animationSteps, 720f * (step + 1) / animationSteps);
        backEndRotateAnimator.setDuration(animationDuration / animationSteps / 2);
        backEndRotateAnimator.setInterpolator(new LinearInterpolator());
        backEndRotateAnimator.addUpdateListener(animation -> rotateOffSet = (float) animation.getAnimatedValue());


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(frontEndExtendAnimator).with(frontEndRotateAnimator);
        // The back-end phase starts only after the front rotation ends; both front animators share
        // one duration, so that is also when the extension finishes.
        animatorSet.play(backEndShrinkAnimator).with(backEndRotateAnimator).after(frontEndRotateAnimator);

        return animatorSet;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both rings stay hidden until startAnimation makes them opaque; a spinner started before
        // attaching stays shown.
        if (animatorSet == null) {
            paintCircle.setAlpha(0);
            paintArc.setAlpha(0);
        }
    }


    /**
     * Alpha 0 hides both rings but leaves the angles as they are; nulling animatorSet lets
     * onAttachedToWindow hide the rings again on a later attach.
     */
    public void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            paintArc.setAlpha(0);
            paintCircle.setAlpha(0);
            animatorSet = null;
        }
    }

    public void startAnimation() {
        paintArc.setAlpha(255);
        paintCircle.setAlpha(255);
        resetAnimation();
    }

    public void resetAnimation() {
        // Cancelling the old chain sets its listener's cancelled flag, so its end callback does
        // not start a second chain.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();

        }
        // sweep restarts at the minimum; startAngle and rotateOffSet are set by the first updates
        // of step 0.
        sweep = INDETERMINANT_MIN_SWEEP;
        animatorSet = new AnimatorSet();
        AnimatorSet preAnimator = null;
        for (int i = 0; i < animationSteps; i++) {
            AnimatorSet animator = createIndeterminateAnimator(i);
            // Each step set plays after the previous one, giving a strictly sequential chain of
            // seven.
            AnimatorSet.Builder builder = animatorSet.play(animator);
            if (preAnimator != null) {
                builder.after(preAnimator);
            }
            preAnimator = animator;
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Per-chain flag: a cancel also fires onAnimationEnd, and this flag keeps that end
            // from restarting the loop.
            boolean wasCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                wasCancelled = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!wasCancelled) {
                    // A natural end builds a fresh chain, so the spinner loops until stopAnimation
                    // or another reset cancels it.
                    resetAnimation();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop so animators stop updating a view that is no longer attached.
        stopAnimation();
    }
}
