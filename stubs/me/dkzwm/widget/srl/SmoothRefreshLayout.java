// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): pull the content down at its top to refresh, up at its bottom to load more.
package me.dkzwm.widget.srl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class SmoothRefreshLayout extends ViewGroup {
    /**
     * Nothing in this stub reads the flag, so setting it changes nothing; in the library it turns
     * on debug logging.
     */
    public static boolean sDebug = false;

    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadingMore();
    }

    private static final float RESISTANCE = 0.5f;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();

    private OnRefreshListener mListener;
    private boolean mEnableOverScroll = true;
    private boolean mEnableAutoRefresh;
    private boolean mDisableLoadMore;
    private boolean mDisableRefresh;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /** > 0 while pulled down, < 0 while pulled up */
    private int mOffset;
    private View mContent;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::checkAutoRefresh;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mTriggerDistance = Math.round(64 * density);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        mIndicatorPaint.setStrokeWidth(3 * density);
        mIndicatorPaint.setColor(0xFF9E9E9E);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * This stub only stores the flag, and it changes nothing about dragging or drawing; in the
     * library it lets the content bounce past its edges after a fling.
     */
    public void setEnableOverScroll(boolean enable) {
        mEnableOverScroll = enable;
    }

    public boolean isEnableOverScroll() {
        return mEnableOverScroll;
    }

    /**
     * With auto refresh on, reaching the content's top starts a refresh without a pull.
     */
    public void setEnableAutoRefresh(boolean enable) {
        mEnableAutoRefresh = enable;
    }

    public boolean isEnableAutoRefresh() {
        return mEnableAutoRefresh;
    }

    public void setDisableLoadMore(boolean disable) {
        mDisableLoadMore = disable;
    }

    public boolean isDisabledLoadMore() {
        return mDisableLoadMore;
    }

    public void setDisableRefresh(boolean disable) {
        mDisableRefresh = disable;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    /**
     * This stub moves the content straight to the trigger distance and calls onRefreshing at once;
     * the library scrolls it there with an animation.
     */
    public void autoRefresh() {
        startRefresh();
    }

    /**
     * Ends a running refresh or load-more and lets the content back into place.
     */
    public void refreshComplete() {
        // Here the content snaps back to its place at once through setOffset(0); the library
        // scrolls it back over a short animation.
        mRefreshing = false;
        mLoadingMore = false;
        setOffset(0);
    }

    private View content() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = getChildCount() > 0 ? getChildAt(0) : null;
        }
        return mContent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        super.onDetachedFromWindow();
    }

    private void checkAutoRefresh() {
        View c = content();
        if (mEnableAutoRefresh && !mDisableRefresh && !mRefreshing && !mLoadingMore && !mDragging
                && c != null && c.getHeight() > 0 && !c.canScrollVertically(-1) && c.canScrollVertically(1)) {
            startRefresh();
        }
    }

    private void startRefresh() {
        if (mRefreshing || mLoadingMore) return;
        mRefreshing = true;
        setOffset(mTriggerDistance);
        if (mListener != null) mListener.onRefreshing();
    }

    private void startLoadMore() {
        if (mRefreshing || mLoadingMore) return;
        mLoadingMore = true;
        setOffset(-mTriggerDistance);
        if (mListener != null) mListener.onLoadingMore();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        View c = content();
        if (c != null) c.setTranslationY(offset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View c = content();
        if (c == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && !mRefreshing && !mLoadingMore) {
                    boolean pullDown = dy > 0 && !mDisableRefresh && !c.canScrollVertically(-1);
                    boolean pullUp = dy < 0 && !mDisableLoadMore && !c.canScrollVertically(1);
                    if (pullDown || pullUp) {
                        mDragging = true;
                        mLastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    int offset = Math.round(mOffset + (ev.getY() - mLastY) * RESISTANCE);
                    mLastY = ev.getY();
                    // a pull never crosses over into the other direction
                    if ((mOffset >= 0 && offset < 0) || (mOffset <= 0 && offset > 0 && mOffset != 0)) offset = 0;
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mOffset >= mTriggerDistance) {
                        startRefresh();
                    } else if (-mOffset >= mTriggerDistance) {
                        startLoadMore();
                    } else {
                        setOffset(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOffset == 0) return;
        float radius = mTriggerDistance / 5f;
        float cx = getWidth() / 2f;
        float cy = mOffset > 0 ? mOffset / 2f : getHeight() + mOffset / 2f;
        mArc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = (mRefreshing || mLoadingMore) ? 300f : Math.min(1f, Math.abs(mOffset) / (float) mTriggerDistance) * 300f;
        canvas.drawArc(mArc, -90, sweep, false, mIndicatorPaint);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
