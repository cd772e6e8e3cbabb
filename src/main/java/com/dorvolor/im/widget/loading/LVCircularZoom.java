/*
 * Draws three dots in equal columns, each dot's radius scaled by its distance from a phase that a
 * looping animator moves from 0 to 3. The animator runs from attach to detach, and each update
 * stores the phase and redraws, so the swelling passes from left to right.
 */
package com.dorvolor.im.widget.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that grow and shrink one after another while something loads.
 */
public class LVCircularZoom extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Covers 0 to 3 in 1200 ms with ValueAnimator's default easing, then restarts at 0.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 3f);
    private float phase;

    public LVCircularZoom(Context context) {
        this(context, null);
    }

    public LVCircularZoom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularZoom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts on attach whatever the visibility, and stops only on detach.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets a column a third of the width wide, centred at step / 2 within it.
        float step = getWidth() / 3f;
        // The full radius fits both the column width and the view height.
        float maxRadius = Math.min(step, getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            float distance = Math.abs(phase - i - 0.5f);
            // A dot's centre is at phase i + 0.5. At phase 0.5, dot 0 has distance 0 and scale 1,
            // dot 1 has distance 1 and scale 1 - 1/1.5 ≈ 0.33, and dot 2 has distance 2, capped at
            // 1.5, giving 0, which is raised to the 0.3 minimum.
            float scale = Math.max(0.3f, 1f - Math.min(distance, 1.5f) / 1.5f);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
