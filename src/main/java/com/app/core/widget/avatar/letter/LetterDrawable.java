/*
 * builder() starts a fluent chain over one Builder object: ConfigBuilder steps set options,
 * endConfig moves to ShapeBuilder, and buildRoundRect makes the drawable. The drawable fills its
 * rounded shape and, at each draw, draws white centred text sized to its bounds. Example:
 * builder().bold().endConfig().buildRoundRect("A", color, 8).
 */
package com.app.core.widget.avatar.letter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A coloured rounded rectangle with text (a name's first letter) drawn in its middle.
 */
public final class LetterDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private LetterDrawable(Builder builder, String text, int color, int radius) {
        super(new RoundRectShape(radii(radius), null, null));
        this.text = text;
        // getPaint is the shape's fill paint, so color becomes the background.
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The bold choice is read once here, so later changes to the builder leave this drawable
        // alone.
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * RoundRectShape takes an x and a y radius for each of the four corners, so radius 8 gives
     * eight 8s.
     */
    private static float[] radii(int radius) {
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        return radii;
    }

    public static ConfigBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text takes half the smaller side
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // ascent is negative and descent positive, so this moves the baseline down to centre the
        // glyphs: ascent -28 and descent 8 put it 10 below the centre.
        float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), y, textPaint);
    }

    public interface ConfigBuilder {
        ConfigBuilder bold();

        ShapeBuilder endConfig();

        ConfigBuilder beginConfig();
    }

    public interface ShapeBuilder {
        ConfigBuilder beginConfig();

        LetterDrawable buildRoundRect(String text, int color, int radius);
    }

    /**
     * One object serves both interfaces, so every step returns the same builder and its bold flag
     * carries into each drawable it builds.
     */
    private static final class Builder implements ConfigBuilder, ShapeBuilder {
        private boolean bold;

        @Override
        public ConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public ShapeBuilder endConfig() {
            return this;
        }

        @Override
        public ConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public LetterDrawable buildRoundRect(String text, int color, int radius) {
            return new LetterDrawable(this, text, color, radius);
        }
    }
}
