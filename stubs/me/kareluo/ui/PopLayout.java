// Stand-in for OptionMenuView (me.kareluo.ui): the bubble a popup menu sits in, with a pointer ("look") toward its anchor.
package me.kareluo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PopLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private int mBubbleRadius;
    private int mLookLength;
    private int mLookWidth;
    /** where the pointer's tip sits along the bubble's width */
    private int mLookPosition = -1;
    private boolean mLookDown = true;

    public PopLayout(Context context) {
        this(context, null);
    }

    public PopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBubbleRadius = Math.round(5 * density);
        mLookLength = Math.round(8 * density);
        mLookWidth = Math.round(12 * density);
        mPaint.setColor(0xE6000000);
        setWillNotDraw(false);
        updatePadding();
    }

    public void setBubbleColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setBubbleRadius(int radius) {
        mBubbleRadius = radius;
        invalidate();
    }

    public void setLookLength(int length) {
        mLookLength = length;
        updatePadding();
    }

    public void setLookWidth(int width) {
        mLookWidth = width;
        invalidate();
    }

    /**
     * Puts the pointer below the bubble (down) or above it, its tip at x.
     */
    public void setLook(boolean down, int x) {
        mLookDown = down;
        mLookPosition = x;
        updatePadding();
    }

    private void updatePadding() {
        setPadding(0, mLookDown ? 0 : mLookLength, 0, mLookDown ? mLookLength : 0);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float top = mLookDown ? 0 : mLookLength;
        float bottom = mLookDown ? h - mLookLength : h;
        mRect.set(0, top, w, bottom);
        mPath.reset();
        mPath.addRoundRect(mRect, mBubbleRadius, mBubbleRadius, Path.Direction.CW);
        float tip = mLookPosition >= 0 ? mLookPosition : w / 2f;
        tip = Math.max(mBubbleRadius + mLookWidth / 2f, Math.min(w - mBubbleRadius - mLookWidth / 2f, tip));
        Path look = new Path();
        if (mLookDown) {
            look.moveTo(tip - mLookWidth / 2f, bottom);
            look.lineTo(tip, h);
            look.lineTo(tip + mLookWidth / 2f, bottom);
        } else {
            look.moveTo(tip - mLookWidth / 2f, top);
            look.lineTo(tip, 0);
            look.lineTo(tip + mLookWidth / 2f, top);
        }
        look.close();
        mPath.addPath(look);
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
