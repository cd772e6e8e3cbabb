/*
 * A text view that swallows a finger-up arriving more than 500 ms after its down, but only while
 * its text is Spannable and holds at least one ForegroundColorSpan. All other events go to the
 * AppCompatTextView handler. The down time lives in one field between events, so the check needs
 * the down to arrive before the up.
 */
package com.dorvolor.im.moments.component

import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

class MomentTextDisplayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var mLastDownTime: Long = 0
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (text == null) {
            return super.onTouchEvent(event)
        }
        val text = text
        if (text is Spannable) {
            val spans = text.getSpans(
                0, text.length,
                ForegroundColorSpan::class.java
            )
            if (spans == null || spans.isEmpty()) {
                return super.onTouchEvent(event)
            }
            // A release after a long press on colored text is consumed here
            if (event.action == MotionEvent.ACTION_DOWN) {
                mLastDownTime = System.currentTimeMillis()
            } else if (event.action == MotionEvent.ACTION_UP) {
                // Example: a down at 1000 ms and an up at 1600 ms gives 600 > 500, so the up
                // returns true and the base class never sees it.
                if (System.currentTimeMillis() - mLastDownTime > 500) {
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
