package com.sysato.x1dosingpump.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Rings that spread from the centre and fade out, repeating while the view is shown (the scan
 * indicator of the add-device screen).
 */
public class RippleAnimationView extends View {
    private static final int RING_COUNT = 3;
    private static final long DURATION = 3000;
    private Paint paint;
    private ValueAnimator animator;
    /**
     * 0‥1 through one cycle; ring i is RING_COUNT-th of a cycle ahead of ring i - 1.
     */
    private float progress;

    public RippleAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#00afff"));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Runs the animation only while attached and shown, so a hidden view costs nothing.
     */
    private void updateAnimation() {
        boolean run = isAttachedToWindow() && isShown();
        if (run && !animator.isStarted()) {
            animator.start();
        } else if (!run && animator.isStarted()) {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RING_COUNT; i++) {
            float phase = (progress + (float) i / RING_COUNT) % 1f;
            // Each ring grows to the edge while fading from half opacity to nothing.
            paint.setAlpha((int) ((1f - phase) * 128));
            canvas.drawCircle(cx, cy, phase * maxRadius, paint);
        }
    }
}
