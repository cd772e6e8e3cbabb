/*
 * Uses the same span hit-testing as SpanClickMovementMethod. A DOWN or UP outside any span also
 * clears the selection. On UP, it fires the TextView's own click when the touch neither moved nor
 * lasted long. Each DOWN stores its time and raw position in fields that the next UP compares
 * against, so events must arrive DOWN before UP.
 */
package app.text.tag;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dorvolor.im.utils.text.SpecialTextSpan;

public class TimedSpanMovementMethod extends BaseMovementMethod {
    public TapListener listener;

    public final RectF touchBounds = new RectF();

    /**
     * Wall-clock milliseconds of the last DOWN.
     */
    public long downTime = 0;

    /**
     * Raw view coordinates of the last DOWN, before padding and scroll adjustment. They are null
     * until the first DOWN.
     */
    public Float downX;
    public Float downY;

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Recorded before the hit test, so every DOWN, on a span or not, sets the
                // reference for the next UP.
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
            }
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Line box used to reject touches past the end of the line's text.
            touchBounds.left = layout.getLineLeft(line);
            touchBounds.top = layout.getLineTop(line);
            touchBounds.right = touchBounds.left + layout.getLineWidth(line);
            touchBounds.bottom = layout.getLineBottom(line);
            SpecialTextSpan[] link = buffer.getSpans(off, off, SpecialTextSpan.class);
            if (link.length != 0 && touchBounds.contains(x, y)) {
                SpecialTextSpan span = link[0];
                if (action == MotionEvent.ACTION_UP) {
                    int start = buffer.getSpanStart(span);
                    int end = buffer.getSpanEnd(span);
                    CharSequence value = buffer.subSequence(start, end);
                    // An UP on a span goes only to the listener, and performClick is not called.
                    return listener.onSpanClick(value.toString(), span.getType());
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
                // Only a short tap that did not move counts as a click on the view itself
                if (action == MotionEvent.ACTION_UP &&
                        this.downX.floatValue() == event.getX() &&
                        this.downY.floatValue() == event.getY() &&
                        System.currentTimeMillis() - downTime < 50) {
                    // Exact float equality means any movement cancels the click. For example, a
                    // DOWN at 10.0, 20.0 followed by an UP at the same point 30 ms later clicks,
                    // but after 60 ms it does not.
                    widget.performClick();
                }
            }
        }
        return false;
    }

    /**
     * Same signature as SpanClickListener but a separate type, so a listener written for one class
     * cannot be passed to the other.
     */
    public interface TapListener {
        boolean onSpanClick(String value, int type);
    }
}
