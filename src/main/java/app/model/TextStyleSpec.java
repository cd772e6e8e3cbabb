/*
 * Immutable description of one text line's style: text, text size, line spacing, start and end
 * padding, and gravity. All are stored exactly as passed, with no conversion or checks.
 */
package app.model;

import com.dorvolor.im.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextStyleSpec {
    public final int gravity;
    public final int lineSpacing;
    public final int paddingEnd;
    public final int paddingStart;
    public final String text;
    public final int textSize;

    public TextStyleSpec(String text, int textSize, int lineSpacing, int paddingStart, int paddingEnd, int gravity) {
        this.text = text;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        this.gravity = gravity;
    }

    // Default-argument constructor: bit 0x20 of mask selects the default for the last parameter.
    public TextStyleSpec(String text, int textSize, int lineSpacing, int paddingStart, int paddingEnd, int gravity, int mask, DefaultConstructorMarker marker) {
        // Every mask bit other than 0x20 is ignored, so the first five arguments are always used
        // as passed.
        this(text, textSize, lineSpacing, paddingStart, paddingEnd, (mask & 32) != 0 ? R.dimen.dp_12 : gravity);
    }

    public final int getLineSpacing() {
        return this.lineSpacing;
    }

    public final int getGravity() {
        return this.gravity;
    }

    public final int getPaddingStart() {
        return this.paddingStart;
    }

    public final int getPaddingEnd() {
        return this.paddingEnd;
    }

    public final int getTextSize() {
        return this.textSize;
    }

    public final String getText() {
        return this.text;
    }
}
