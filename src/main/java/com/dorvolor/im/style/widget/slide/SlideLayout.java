/*
 * Turns a sideways drag on a row into a scroll of the row's own content between 0 and the menu's
 * width, so the menu placed just past the right edge slides into view. onInterceptTouchEvent takes
 * a gesture from the children once it becomes a sideways drag. onTouchEvent then follows the
 * finger and, on release, settles open or closed through setOpen, which animates with the Scroller
 * that computeScroll steps. With enable off or no second child, touches go through as in a plain
 * FrameLayout.
 */
package com.dorvolor.im.style.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose second child is a menu kept to its right;
 * dragging the row to the left slides the menu in.
 */
public class SlideLayout extends FrameLayout {
    public interface OnStateChangeListener {
        /** open tells whether the menu is now shown. */
        void onStateChanged(SlideLayout slideLayout, boolean open);

        /** Called when a drag starts; the return value is not used to stop the drag. */
        boolean onStartSlide(SlideLayout slideLayout);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private boolean enable = true;
    /**
     * True when the menu was last set shown; it changes when a slide starts, not when it ends.
     */
    private boolean open;
    /**
     * True once the current gesture has become a sideways drag; cleared on each down and release.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    /**
     * x of the last move handled, so each move scrolls only by its own distance.
     */
    private float lastX;
    private OnStateChangeListener listener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void close() {
        setOpen(false, false);
    }

    /**
     * Shows or hides the menu, at once when immediately is true, else with a short slide.
     */
    public void setOpen(boolean open, boolean immediately) {
        // Open means scrollX equals the menu's width, which shows the whole menu.
        int target = open ? menuWidth() : 0;
        // Stops any slide still running, so the new one starts from where the content is now.
        scroller.forceFinished(true);
        if (immediately) {
            scrollTo(target, 0);
        } else {
            // Slides from the current scroll over 250 ms; computeScroll moves the content on each
            // frame.
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
            postInvalidateOnAnimation();
        }
        // The listener hears only real changes, and at once, before an animated slide has
        // finished.
        if (this.open != open) {
            this.open = open;
            if (listener != null) {
                listener.onStateChanged(this, open);
            }
        }
    }

    private int menuWidth() {
        // 0 when there is no menu child or the menu is not measured yet; callers then treat the
        // row as having nothing to slide.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu may be as wide as the row but is made exactly the row's height.
            menu.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            // Placed just beyond the right edge, out of sight until the content is scrolled left.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Keeps asking for frames until the Scroller reports the slide done.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enable || menuWidth() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded here too, since a down that a child consumes never reaches
                // onTouchEvent.
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which gets a
                // cancel, and onTouchEvent then receives the moves.
                if (startDragPastSlop(event)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Starts a drag once the finger has moved sideways past the touch slop, more than it has moved
     * up or down, and tells whether it did.
     */
    private boolean startDragPastSlop(MotionEvent event) {
        float dx = event.getX() - downX;
        // Example with a slop of 16 px: 20 px sideways and 5 px down starts a drag, while 20 px
        // sideways and 30 px down does not, which leaves the list free to scroll.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            lastX = event.getX();
            if (listener != null) {
                listener.onStartSlide(this);
            }
            // Keeps the parent from taking over the gesture for the rest of the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable || menuWidth() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                // Claimed so that the moves of a touch landing on the row itself also come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragPastSlop(event);
                    // The move that crosses the slop starts the drag but scrolls nothing; from the
                    // next move on, the row follows the finger.
                    return true;
                }
                // Moving the finger left raises scrollX: lastX going from 300 to 260 adds 40 px,
                // clamped between closed at 0 and fully open.
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Settles by the half the scroll is in: with a 200 px menu, a release at 120
                    // opens it and one at 100 closes it.
                    setOpen(getScrollX() > menuWidth() / 2, false);
                } else {
                    // A release without a drag counts as a click on the row.
                    performClick();
                }
                dragging = false;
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
