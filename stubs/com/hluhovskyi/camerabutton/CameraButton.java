// Stand-in for CameraButton (com.hluhovskyi.camerabutton): a round shutter button; a tap takes a photo, a hold records a video.
package com.hluhovskyi.camerabutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class CameraButton extends View {
    public enum Mode {
        ALL, PHOTO, VIDEO
    }

    public interface OnPhotoEventListener {
        void onClick();
    }

    public interface OnVideoEventListener {
        void onStart();

        void onFinish();

        void onCancel();
    }

    private static final long DEFAULT_VIDEO_DURATION = 15000L;

    private final Paint mMainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mProgressRect = new RectF();

    private Mode mMode = Mode.ALL;
    private long mVideoDuration = DEFAULT_VIDEO_DURATION;
    private OnPhotoEventListener mPhotoListener;
    private OnVideoEventListener mVideoListener;
    private boolean mPressed;
    private boolean mRecording;
    private float mProgress;
    private ValueAnimator mProgressAnimator;

    private final Runnable mStartRecording = new Runnable() {
        @Override
        public void run() {
            startRecording();
        }
    };

    public CameraButton(Context context) {
        this(context, null);
    }

    public CameraButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs and defStyleAttr only reach View here, and none of the button's own styled
        // attributes are read. The library takes its colours and sizes from them, so XML settings
        // for the button have no effect in this stub.
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mMainPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(4 * density);
        mStrokePaint.setColor(0xCCFFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setColor(0xFFE53935);
        setClickable(true);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setVideoDuration(long durationMs) {
        mVideoDuration = durationMs;
    }

    public void setOnPhotoEventListener(OnPhotoEventListener listener) {
        mPhotoListener = listener;
    }

    public void setOnVideoEventListener(OnVideoEventListener listener) {
        mVideoListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(72 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = mStrokePaint.getStrokeWidth();
        float radius = Math.min(cx, cy) - stroke;
        canvas.drawCircle(cx, cy, radius, mStrokePaint);
        float inner = radius - stroke * 2;
        canvas.drawCircle(cx, cy, mPressed ? inner * 0.8f : inner, mMainPaint);
        if (mRecording) {
            mProgressRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(mProgressRect, -90, 360 * mProgress, false, mProgressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                if (mMode != Mode.PHOTO) {
                    postDelayed(mStartRecording, ViewConfiguration.getLongPressTimeout());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mStartRecording);
                mPressed = false;
                if (mRecording) {
                    finishRecording(false);
                } else if (mMode != Mode.VIDEO) {
                    performClick();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mStartRecording);
                mPressed = false;
                if (mRecording) {
                    finishRecording(true);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mPhotoListener != null && mMode != Mode.VIDEO) {
            mPhotoListener.onClick();
            return true;
        }
        return handled;
    }

    private void startRecording() {
        mRecording = true;
        if (mVideoListener != null) {
            mVideoListener.onStart();
        }
        mProgressAnimator = ValueAnimator.ofFloat(0f, 1f);
        mProgressAnimator.setDuration(mVideoDuration);
        mProgressAnimator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
            if (mProgress >= 1f && mRecording) {
                finishRecording(false);
            }
        });
        mProgressAnimator.start();
    }

    private void finishRecording(boolean cancelled) {
        mRecording = false;
        if (mProgressAnimator != null) {
            mProgressAnimator.removeAllUpdateListeners();
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        mProgress = 0f;
        invalidate();
        if (mVideoListener != null) {
            if (cancelled) {
                mVideoListener.onCancel();
            } else {
                mVideoListener.onFinish();
            }
        }
    }
}
