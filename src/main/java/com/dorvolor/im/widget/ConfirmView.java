/*
 * Stacks a centred white-text label over a centred indeterminate ProgressBar in a FrameLayout and
 * switches between the two. startProgress hides the label and shows the spinner with a repeating
 * alpha pulse, held in progressAnimator. stopProgress cancels that animator, restores full alpha
 * and brings the label back. setIconEnable changes only the label's alpha; the view's enabled
 * state and clicks are left alone.
 */
package com.dorvolor.im.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A round "next" button: a disc reading "Next" that dims while disabled, or a progress circle while
 * the step runs.
 */
public class ConfirmView extends FrameLayout {
    private final TextView icon;
    private final ProgressBar progress;
    /**
     * Non-null only between startProgress and the next stopProgress.
     */
    private ObjectAnimator progressAnimator;

    public ConfirmView(Context context) {
        this(context, null);
    }

    public ConfirmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        icon = new TextView(context);
        icon.setBackgroundResource(androidx.appcompat.R.drawable.abc_ic_arrow_drop_right_black_24dp);
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(Color.WHITE);
        icon.setText("Next");
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Hidden until startProgress, so the label alone shows at first.
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setIconEnable(boolean enable) {
        // Only the look changes: 1 for enabled, 0.4 for disabled, and the view still takes clicks
        // either way.
        icon.setAlpha(enable ? 1f : 0.4f);
    }

    /**
     * Shows the progress circle, pulsing, until stopProgress.
     */
    public void startProgress() {
        // INVISIBLE rather than GONE, so the label keeps its size and the frame does not shrink to
        // the spinner's size.
        icon.setVisibility(INVISIBLE);
        progress.setVisibility(VISIBLE);
        // A second start cancels the first pulse, so two animators never drive the same alpha.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofFloat(progress, ALPHA, 1f, 0.5f);
        progressAnimator.setDuration(600);
        // Each run takes 600 ms from 1 to 0.5, and REVERSE plays it back, so one full pulse 1 →
        // 0.5 → 1 lasts 1.2 s and repeats until cancelled.
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        progressAnimator.start();
    }

    public void stopProgress() {
        stopProgress(null);
    }

    /**
     * Cancels the progress animation (the listener hears its cancel and end) and shows the disc
     * again.
     */
    public void stopProgress(Animator.AnimatorListener listener) {
        ObjectAnimator animator = progressAnimator;
        // The field is cleared before the cancel, so a second stop finds nothing to cancel, and a
        // listener passed to it is never added or called.
        progressAnimator = null;
        if (animator != null) {
            if (listener != null) {
                // The listener is attached only when an animation is running; if progress was
                // never started, it is never called.
                animator.addListener(listener);
            }
            animator.cancel();
        }
        // A cancel leaves alpha wherever the pulse stood, for example 0.7, so alpha is reset to 1
        // for the next start.
        progress.setAlpha(1f);
        progress.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
    }
}
