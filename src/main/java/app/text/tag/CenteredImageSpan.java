/*
 * Draws an image span so the image's vertical middle lines up with the middle of the surrounding
 * text. It also reports line metrics the height of the image, centered on that same point, so a
 * tall image makes the line taller. Both getSize and draw read the drawable's current bounds, so
 * the bounds must be set before the span is measured.
 */
package app.text.tag;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // This is the text's vertical center relative to baseline y. With ascent -20 and descent 6
        // the text is 26 high, so the center is y + 6 - 13 = y - 7.
        int transY = y + fm.descent - (fm.descent - fm.ascent) / 2;
        Drawable drawable = getDrawable();
        // Moving up by half the image height puts the image's middle on that center. A 20-pixel
        // image then starts at y - 17.
        int transY2 = transY - (drawable.getBounds().bottom - drawable.getBounds().top) / 2;

        canvas.translate(x, transY2);
        getDrawable().draw(canvas);

        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();

        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int fontHeight = fm.descent - fm.ascent;
            int drHeight = bounds.bottom - bounds.top;
            int centerY = fm.ascent + fontHeight / 2;

            fontMetricsInt.ascent = centerY - drHeight / 2;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = centerY + drHeight / 2;
            fontMetricsInt.descent = fontMetricsInt.bottom;
        }

        // The width is bounds.right, which equals the image width when the bounds start at x 0.
        return bounds.right;
    }
}
