/*
 * Draws 27 index letters down the view in equal slots and turns touches into the letter under the
 * finger. The slot height from itemHeight is shared by onDraw, which centres each letter in its
 * slot, and onTouchEvent, which divides the touch height by it, so drawing and hit-testing always
 * agree. A letter is reported once each time the finger enters it, and lifting the finger resets
 * this so that the next touch reports again.
 */
package com.dorvolor.im.style.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letters A to Z and # down the side of a list; touching one reports it.
 */
public class SideIndexBar extends View {
    public interface OnIndexChangedListener {
        void onIndexChanged(String index, int position);
    }

    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexChangedListener listener;
    /**
     * Index last reported in this gesture, or -1 between gestures so the first touch always
     * reports, even on the same letter as last time.
     */
    private int current = -1;

    public SideIndexBar(Context context) {
        this(context, null);
    }

    public SideIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp: scaled by the user's font-size setting as well as by density.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / INDEXES.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < INDEXES.length; i++) {
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the middle of the glyphs sits at the slot centre.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(INDEXES[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: 540 px tall with no padding gives slots of 20 px, so a touch at y 105
                // gives 5, "F"; a finger dragged above or below the bar is clamped to "A" or "#".
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(INDEXES.length - 1, index));
                if (index != current) {
                    current = index;
                    if (listener != null) {
                        listener.onIndexChanged(INDEXES[index], index);
                    }
                }
                // Claiming the down event is what keeps the move events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = -1;
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
