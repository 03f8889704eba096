/*
 * Extended floating action button that draws a progress ring inside its bounds. The ring is either
 * a determinate arc proportional to actualProgress/maxProgress or an indeterminate arc built from
 * a sweep and a rotation offset. Colour, initial progress, maximum, mode and ring width ratio come
 * from XML attributes in init. The ring's square side comes from the view size, and setRingWidth
 * sets its stroke and recomputes the drawing rectangle. FabUtil animators get this view as their
 * callback, so their values arrive through onIndeterminateValuesChanged into the fields onDraw
 * reads.
 */
package com.white.sails.addonsinstallerpro.customViews;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.white.sails.addonsinstallerpro.R;

public class MyExtendedFloatingActionButton extends ExtendedFloatingActionButton implements FabUtil.OnFabValueCallback {
    private ValueAnimator progressAnimator;
    private RectF bounds;
    private float startAngle;
    private float progress;
    private float actualProgress;
    private float indeterminateRotateOffset;
    private float indeterminateSweep;
    private boolean indeterminate;
    /**
     * Progress value that maps to a full 360° ring; defaults to 100.
     */
    private float maxProgress;
    private Paint progressPaint;
    private AnimatorSet animatorSet;

    /**
     * Extra inset for the ring rectangle, added to the fixed 10 px margin; a new value takes
     * effect only when updateBounds next runs.
     */
    private float thickness;
    /**
     * Content width used in onMeasure; it stays 0 until setTextWidth is called, so until then the
     * measured width is only the padding.
     */
    private int textWidth;

    private int size = 0;
    private int viewRadius;
    /**
     * Stroke width as a fraction of the view radius, applied when setRingWidth is called with
     * useRatio.
     */
    private float ringWidthRatio = 0.14f;


    public MyExtendedFloatingActionButton(Context context) {
        super(context);
        init(null, 0);
    }

    public MyExtendedFloatingActionButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MyExtendedFloatingActionButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);



        init(attrs, defStyle);
    }


    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }


    private void init(AttributeSet attrs, int defStyle) {
        // Attributes come from the CircleImageView styleable; each getter falls back to the given
        // default when the attribute is absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        progress = a.getFloat(R.styleable.CircleImageView_civ_progress, 0);
        int progressColor = a.getColor(R.styleable.CircleImageView_civ_ringColor, 0xFFFF0000);
        maxProgress = a.getFloat(R.styleable.CircleImageView_civ_maxProgress, 100);
        indeterminate = a.getBoolean(R.styleable.CircleImageView_civ_progressIndeterminate, false);
        ringWidthRatio = a.getFloat(R.styleable.CircleImageView_civ_ringWidthRatio, ringWidthRatio);
        a.recycle();

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
        bounds = new RectF();
    }

    public void setRingWidth(int ringWidth, boolean useRatio) {
        int width;
        if(useRatio){
            // Size 56 gives radius 28, and 28 * 0.14 = 3.92 rounds to 4 px; ringWidth is ignored
            // in this branch.
            width = Math.round(viewRadius * ringWidthRatio);
        } else {
            width = ringWidth;
        }

        progressPaint.setStrokeWidth(width);

        updateBounds();
    }

    private void updateBounds(){
        // Centres the square horizontally in a wider button while keeping it top-aligned: width
        // 200, size 56 and thickness 0 give left 72 and a rectangle from (82,10) to (118,46).
        int left = (getWidth() - size) / 2;
        bounds.set(left + 10 + thickness, 10 + thickness,
                left +  size - 10 - thickness, size - 10 - thickness);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        size = Math.min(w, h);
        viewRadius = size / 2;

        // Passes -1 because the ratio path ignores ringWidth; the call also refreshes bounds for
        // the new size.
        setRingWidth(-1, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getPaddingLeft() + getPaddingRight();
        int h = getPaddingTop() + getPaddingBottom();

        int widthSize = getMeasuredWidth() - w;
        int heightSize = getMeasuredHeight() - h;

        size = widthSize >= heightSize ? heightSize : widthSize;

        // Width comes from setTextWidth rather than the measured width, while height is the
        // smaller content side.
        setMeasuredDimension(textWidth+w, size+h);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // actualProgress 25 of maxProgress 100 gives a 90° arc starting at startAngle.
        float currentProgress = (actualProgress / maxProgress) * 360;
        // The determinate arc is drawn from actualProgress, which the progress animator moves
        // towards the target value.
        if(!indeterminate){
            canvas.drawArc(bounds,
                    startAngle,
                    currentProgress,
                    false,
                    progressPaint);
        } else {

            canvas.drawArc(bounds,
                    startAngle + indeterminateRotateOffset,
                    indeterminateSweep,
                    false,
                    progressPaint);
        }
    }


    public void setProgress(float progress) {
        this.progress = progress;
        // In indeterminate mode the target is only stored.
        if(!indeterminate){

            // Cancelling first means a new target animates from actualProgress, the value
            // currently drawn, not from zero.
            if(progressAnimator != null && progressAnimator.isRunning()) progressAnimator.cancel();

            progressAnimator = FabUtil.createProgressAnimator(this,
                    actualProgress,
                    progress,
                    this);
            progressAnimator.start();
        }
        invalidate();
    }


    public void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            progressPaint.setAlpha(0);
            animatorSet = null;
        }
        if (progressAnimator != null) progressAnimator.cancel();
        // Clears both the target and the drawn value, so the ring draws empty until progress is
        // set again.
        progress=0;
        actualProgress=0;
        invalidate();
    }

    public void startAnimation() {
        progressPaint.setAlpha(255);
        resetAnimation();
    }

    public void resetAnimation() {
        stopAnimation();

        // -90° puts the arc's start at the top of the ring before the start-angle animator runs.
        startAngle = -90f;
        FabUtil.createStartAngleAnimator(this, this).start();

        actualProgress = 0;
        progressAnimator = FabUtil.createProgressAnimator(this,
                actualProgress,
                progress,
                this);
        progressAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onIndeterminateValuesChanged(float sweep, float offset, float angle,
                                             float progress) {
        // -1 marks a value that did not change
        if(sweep != -1) this.indeterminateSweep = sweep;
        if(offset != -1) this.indeterminateRotateOffset = offset;
        if(angle != -1) this.startAngle = angle;
        if(progress != -1) this.actualProgress = progress;
    }

}
