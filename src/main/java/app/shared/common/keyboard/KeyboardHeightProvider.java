/*
 * Shows a zero-width, full-height popup over the activity's content. Whenever the popup lays out,
 * measure compares the bottom of its visible frame with the screen height and reports any change
 * together with the orientation. Calls must come in order: construct, set the listener, call show
 * once the window is attached, and call release when done.
 */
package app.shared.common.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard's height with an invisible full-height popup that the keyboard
 * resizes; the listener gets each new height (0 when the keyboard closes).
 */
public class KeyboardHeightProvider extends PopupWindow {
    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height, int orientation);
    }

    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightListener listener;
    /**
     * Starting at -1, a value measure never produces, ensures the first measurement is always
     * reported, even when it is 0.
     */
    private int lastHeight = -1;
    /**
     * Kept in a field so release removes the very instance that was added; a fresh method
     * reference would not match it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::measure;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // Adjust-resize lets the keyboard shrink this window's visible frame, which is the value
        // measure reads.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        parentView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup from covering any content, while full height lets its frame
        // span the screen.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A transparent background, so nothing is drawn.
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setKeyboardHeightListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    /** Starts measuring; the activity's window must be attached by then. */
    public void show() {
        // The token check prevents showing before the activity's window exists, which the window
        // manager rejects. Repeated calls while the popup is showing do nothing.
        if (!isShowing() && parentView != null && parentView.getWindowToken() != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void release() {
        listener = null;
        // The listener is cleared first, so a layout pass during dismiss cannot report a height.
        popupView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        dismiss();
    }

    private void measure() {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // Example: screen height 2400 and frame bottom 1500 give 900. A closed keyboard leaves the
        // bottom at 2400 and gives 0, and the max keeps any negative result at 0.
        int height = Math.max(0, screen.y - rect.bottom);
        // Layout passes that keep the same height do not notify the listener again.
        if (height != lastHeight) {
            lastHeight = height;
            if (listener != null) {
                int orientation = activity.getResources().getConfiguration().orientation;
                // Only portrait is passed through as is; every other orientation value is reported
                // as landscape.
                listener.onKeyboardHeightChanged(height, orientation == Configuration.ORIENTATION_PORTRAIT
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }
}
