/*
 * Draws a pill-shaped track with a round thumb and keeps a single checked flag. A click toggles
 * the flag through setChecked, which redraws and notifies the listener only on a real change. The
 * two-argument setChecked updates the flag quietly. onMeasure suggests 52 x 32 dp, and onDraw
 * derives all shapes from the actual width and height.
 */
package com.dorvolor.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb; a tap turns it over.
 */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // Every click goes through toggle, and so through the listener-notifying setChecked.
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value is a no-op, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /** Shows a state that came from elsewhere (no animation), without telling the listener. */
    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        invalidate();
    }

    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses 52 x 32 dp unless the parent fixes or limits the size: at density 3
        // this suggests 156 x 96 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        // A corner radius of half the height gives fully round ends.
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(checked ? 0xff0bcade : 0xffdddddd);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb is a tenth of the height smaller than the track's radius: with a height of 96,
        // the radius is 48 - 9.6 = 38.4.
        float inset = height / 10;
        // The thumb's centre sits one radius from the right edge when checked and from the left
        // edge otherwise.
        float cx = checked ? getWidth() - radius : radius;
        // When disabled, the thumb turns from white to light grey; the track colour follows only
        // the checked state.
        paint.setColor(isEnabled() ? Color.WHITE : 0xfff2f2f2);
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}
