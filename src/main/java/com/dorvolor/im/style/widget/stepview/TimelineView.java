/*
 * Draws one step of a timeline centred in the view: an optional line from the top down to the
 * marker, the marker drawable, and an optional line from the marker to the bottom. initLine picks
 * which lines show from the step's place in the list, each line has its own paint, and every
 * setter redraws.
 */
package com.dorvolor.im.style.widget.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a vertical timeline: a marker with a line above it (to the previous step) and one
 * below it (to the next).
 */
public class TimelineView extends View {
    /** Line types for initLine: a middle step, the first step, the last one, the only one. */
    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLY_ONE = 3;

    private final Paint startPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint endPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    /**
     * Side of the square the marker is drawn in, in px; 16 dp by default.
     */
    private int markerSize;
    private boolean showStartLine = true;
    private boolean showEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        markerSize = (int) (16 * density);
        // Both lines are 2 dp wide and grey until a colour is set.
        startPaint.setStrokeWidth(2 * density);
        endPaint.setStrokeWidth(2 * density);
        startPaint.setColor(Color.GRAY);
        endPaint.setColor(Color.GRAY);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public int getMarkerSize() {
        return markerSize;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
        invalidate();
    }

    /** viewType is the line type of this step (see initLine); the colour applies to it alone. */
    public void setStartLineColor(int color, int viewType) {
        // The colour stays on this view until it is set again, whatever initLine is called with
        // afterwards.
        startPaint.setColor(color);
        invalidate();
    }

    public void setEndLineColor(int color, int viewType) {
        endPaint.setColor(color);
        invalidate();
    }

    /** The first step has no line above, the last none below. */
    public void initLine(int viewType) {
        // NORMAL shows both lines, START hides the upper one, END the lower one and ONLY_ONE both;
        // any other value shows both.
        showStartLine = viewType != START && viewType != ONLY_ONE;
        showEndLine = viewType != END && viewType != ONLY_ONE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float half = markerSize / 2f;
        if (showStartLine) {
            // Example: 100 px tall with a 32 px marker puts the upper line from 0 to 34 and the
            // lower one from 66 to 100, leaving the marker's square clear.
            canvas.drawLine(cx, 0, cx, cy - half, startPaint);
        }
        if (showEndLine) {
            canvas.drawLine(cx, cy + half, cx, getHeight(), endPaint);
        }
        if (marker != null) {
            // Bounds are set on every draw, so a new view size or markerSize takes effect at the
            // next draw; the marker is drawn last, over the lines.
            marker.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            marker.draw(canvas);
        }
    }
}
