/*
 * Pins the caret of an editable amount field: each selection change is logged, then the selection
 * is collapsed to the end of the text when there is any, or to 0 when it is empty.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import util.log.Logger

class AmountEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        val message = "selStart:$selStart    selEnd:$selEnd"
        Logger.log(message)

        // 有内容时光标固定在末尾，否则在开头
        val str = text?.toString()
        if (str != null && str.isNotEmpty()) {
            setSelection(text?.length ?: 0)
        } else {
            setSelection(0)
        }
    }


}
