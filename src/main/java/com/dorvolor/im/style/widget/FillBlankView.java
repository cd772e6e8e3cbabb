/*
 * An edit text whose own text is never shown; onDraw paints six outlined boxes with a dot in each
 * filled one instead. The constructor limits input to six digits and fires the completion listener
 * from afterTextChanged, and getAllText and clear read and reset the digits.
 */
package com.dorvolor.im.style.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A six-digit password field drawn as six boxes with a dot for each digit typed; the listener
 * gets the digits once all six are in.
 */
public class FillBlankView extends AppCompatEditText {
    public interface OnTextInputCompleteListener {
        void onTextInputComplete(String text);
    }

    private static final int LENGTH = 6;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private OnTextInputCompleteListener listener;

    public FillBlankView(Context context) {
        this(context, null);
    }

    public FillBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FillBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter caps the text at six, so a paste of more is cut to its first six and the
        // listener sees six only when the last digit is in.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        setTextColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        // One density unit wide makes the outline 1dp on any screen, e.g. 3 pixels at density 3.
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        boxPaint.setColor(0xffcccccc);
        dotPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the text reaches six, again after a clear and a new entry;
                // deleting below six calls nothing.
                if (s.length() == LENGTH && listener != null) {
                    listener.onTextInputComplete(s.toString());
                }
            }
        });
    }

    public void setOnTextInputCompleteListener(OnTextInputCompleteListener listener) {
        this.listener = listener;
    }

    public String getAllText() {
        Editable text = getText();
        // A null text counts as empty, so onDraw starts with no dots.
        return text == null ? "" : text.toString();
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw never calls the superclass, so neither text nor cursor is painted. Each box takes
        // a sixth of the width, inset 2 pixels, and a filled box's dot has a radius of an eighth
        // of the smaller side. At 600 by 100 pixels the boxes are 100 wide, the first spans 2 to
        // 98, and the dot radius is 12.5.
        float width = (float) getWidth() / LENGTH;
        float height = getHeight();
        int typed = getAllText().length();
        for (int i = 0; i < LENGTH; i++) {
            box.set(i * width + 2, 2, (i + 1) * width - 2, height - 2);
            canvas.drawRect(box, boxPaint);
            if (i < typed) {
                canvas.drawCircle(box.centerX(), box.centerY(), Math.min(width, height) / 8, dotPaint);
            }
        }
    }
}
