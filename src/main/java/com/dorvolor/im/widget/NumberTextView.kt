/*
 * Shows numbers in a bundled asset font, joined with a unit symbol in one of two layouts. One
 * layout is number then symbol as plain text; the other is the number in the asset font, a space,
 * then the symbol.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SpanUtils
import com.dorvolor.im.R

class NumberTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    private var mUserTypeface: Boolean = true

    /**
     * Loaded for each instance. It is applied to the whole text when mUserTypeface is set, and
     * only to the number span in setNumberTextByReverse.
     */
    private val mTypeFace: Typeface = Typeface.createFromAsset(resources.assets, "font/futura_lt_medium.ttf")

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.NumberTextView, defStyleAttr, 0)
        try {
            with(a) {
                mUserTypeface = getBoolean(0, true)
            }
        } finally {
            a.recycle()
        }
        if (mUserTypeface) {
            typeface = mTypeFace
        }
    }

    fun setNumberText(symbol: String, number: String) {
        // For example, symbol "%" and number "12" give "12%".
        text = "$number$symbol"
    }

    fun setNumberTextByReverse(symbol: String, number: String) {
        val span = SpanUtils()
        span.append(number).setTypeface(mTypeFace)
        span.append(" ").append(symbol)
        text = span.create()
    }
}
