/*
 * Text view that reacts only to touches landing on a clickable span. Each touch is mapped to a
 * character offset, and touches off a span are not consumed. A span is clicked on release unless
 * it was held longer than 500 ms.
 */
package com.dorvolor.im.widget

import android.content.Context
import android.graphics.RectF
import android.text.Spannable
import android.text.method.BaseMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class MessageTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val touchedLineBounds = RectF()
    private var mLastDownTime:Long = 0L


    init {
        movementMethod = SpanTouchMovementMethod()
    }

    /**
     * Converts view coordinates to layout coordinates by removing padding and adding scroll, then
     * rejects points outside the touched line's drawn extent, so a tap to the right of a short
     * line does not hit the span at that line's last offset.
     */
    private fun getTouchSpannable(event: MotionEvent): ClickableSpan? {
        if (text is Spannable) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= totalPaddingLeft
            y -= totalPaddingTop
            x += scrollX
            y += scrollY
            val line: Int = layout.getLineForVertical(y)
            val off: Int = layout.getOffsetForHorizontal(line, x.toFloat())
            touchedLineBounds.left = layout.getLineLeft(line)
            touchedLineBounds.top = layout.getLineTop(line).toFloat()
            touchedLineBounds.right = touchedLineBounds.left + layout.getLineWidth(line)
            touchedLineBounds.bottom = layout.getLineBottom(line).toFloat()
            if (!touchedLineBounds.contains(x.toFloat(), y.toFloat())) {
                return null
            }

            val link = (text as Spannable).getSpans(off, off, ClickableSpan::class.java)
            return if (link.isNotEmpty()) link[0] else null
        }
        return null
    }

    /**
     * Returning false for touches off a span leaves the gesture unconsumed, so an enclosing view
     * can handle it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val touchedSpannable = getTouchSpannable(event)

        if (touchedSpannable != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The press time is recorded only when the down event lands on a span.
                mLastDownTime = System.currentTimeMillis()
            } else if (event.action == MotionEvent.ACTION_UP) {
                // 按下超过500ms视为长按，不分发点击
                if (System.currentTimeMillis() - mLastDownTime > 500) {
                    return false
                }
            }
            return super.dispatchTouchEvent(event)
        }

        return false
    }

    /**
     * Consumes the down event on a span so the matching up event comes back here, where the click
     * fires.
     */
    inner class SpanTouchMovementMethod : BaseMovementMethod() {

        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            val action = event.action
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                val span = getTouchSpannable(event)
                if (span != null) {
                    if (action == MotionEvent.ACTION_UP) {
                        span.onClick(widget)
                    }
                    return true
                }
            }
            return super.onTouchEvent(widget, buffer, event)
        }
    }
}
