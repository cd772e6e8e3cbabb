/*
 * A text view held to one line that cuts its text at the end with an ellipsis, whether made in
 * code or inflated from XML.
 */
package com.dorvolor.im.style.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One line of text that ends in "…" when it does not fit.
 */
public class EllipsizeTextView extends AppCompatTextView {
    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        // textViewStyle keeps the theme's usual look. Every constructor ends in the three-argument
        // one, whose settings override any maxLines or ellipsize given in XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
