/*
 * Restricts an EditText to card-number input: a numeric keyboard, a key listener that accepts only
 * the ten digits, and a length filter that caps the text at MAX_DIGITS characters.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Input for a bank card number: digits only, at most 19 of them.
 */
class BandCardEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        keyListener = DigitsKeyListener.getInstance("0123456789")
        // Assigning filters replaces the whole filter array, so any filter set from XML
        // attributes, such as a maxLength, no longer applies.
        filters = arrayOf(InputFilter.LengthFilter(MAX_DIGITS))
    }

    companion object {
        private const val MAX_DIGITS = 19
    }
}
