/*
 * Maps DOWN and UP touches on a TextView to a character offset through its layout, then looks up a
 * SpecialTextSpan at that offset. A touch counts only when it falls inside the drawn extent of its
 * line. On UP, the span's text and type go to the listener. setListener must be called before a
 * span can be tapped.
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

/**
 * Sends taps on SpecialTextSpan ranges to the listener. Any other DOWN or UP removes the selection;
 * the view's own touch handling clicks it on UP.
 */
public class SpanClickMovementMethod extends BaseMovementMethod {

    public SpanClickListener listener;

    /**
     * Reused for every event to hold the touched line's drawn extent.
     */
    public final RectF touchBounds = new RectF();

    public void setListener(SpanClickListener listener) {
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
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // getOffsetForHorizontal returns the nearest offset even past the line's end. This box
            // stops a tap in empty space to the right of a line-ending mention from counting.
            touchBounds.left = layout.getLineLeft(line);
            touchBounds.top = layout.getLineTop(line);
            touchBounds.right = touchBounds.left + layout.getLineWidth(line);
            touchBounds.bottom = layout.getLineBottom(line);
            // A zero-length range returns the spans covering off. When several overlap, the first
            // one returned wins.
            SpecialTextSpan[] link = buffer.getSpans(off, off, SpecialTextSpan.class);
            if (link.length != 0 && touchBounds.contains(x, y)) {
                SpecialTextSpan span = link[0];
                if (action == MotionEvent.ACTION_UP) {
                    int start = buffer.getSpanStart(span);
                    int end = buffer.getSpanEnd(span);
                    CharSequence value = buffer.subSequence(start, end);
                    return listener.onSpanClick(value.toString(), span.getType());
                }
                // A DOWN on a span is reported as handled without calling the listener.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
