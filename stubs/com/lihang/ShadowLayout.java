// Stand-in for ShadowLayout (com.lihang.ShadowLayout): a frame drawing a soft shadow along its edges.
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowColor = 0x33000000;
    private float mShadowLimit;
    private boolean mLeftShow = true;
    private boolean mRightShow = true;
    private boolean mTopShow = true;
    private boolean mBottomShow = true;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShadowLimit = 4 * getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        updatePadding();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        invalidate();
    }

    public void setShadowLimit(float limit) {
        mShadowLimit = limit;
        updatePadding();
    }

    public void setLeftShow(boolean show) {
        mLeftShow = show;
        updatePadding();
    }

    public void setRightShow(boolean show) {
        mRightShow = show;
        updatePadding();
    }

    public void setTopShow(boolean show) {
        mTopShow = show;
        updatePadding();
    }

    public void setBottomShow(boolean show) {
        mBottomShow = show;
        updatePadding();
    }

    private void updatePadding() {
        int s = Math.round(mShadowLimit);
        setPadding(mLeftShow ? s : 0, mTopShow ? s : 0, mRightShow ? s : 0, mBottomShow ? s : 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float s = mShadowLimit;
        if (s <= 0) return;
        if (mTopShow) edge(canvas, 0, s, 0, 0, 0, 0, w, s);
        if (mBottomShow) edge(canvas, 0, h - s, 0, h, 0, h - s, w, h);
        if (mLeftShow) edge(canvas, s, 0, 0, 0, 0, 0, s, h);
        if (mRightShow) edge(canvas, w - s, 0, w, 0, w - s, 0, w, h);
    }

    private void edge(Canvas canvas, float x0, float y0, float x1, float y1, float l, float t, float r, float b) {
        // Each edge is a straight, unblurred gradient strip from the shadow colour to clear, with
        // no corner radius or offset, unlike the ShadowLayout library, which draws a blurred,
        // rounded shadow.
        mShadowPaint.setShader(new LinearGradient(x0, y0, x1, y1, mShadowColor, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawRect(l, t, r, b, mShadowPaint);
    }
}
