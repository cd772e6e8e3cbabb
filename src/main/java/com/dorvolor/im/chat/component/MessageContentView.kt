/*
 * Vertical LinearLayout used as a message bubble. It inflates nothing itself and looks up an
 * optional descView child on each call, so both methods leave that child alone when it is absent.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dorvolor.im.R

/**
 * Bubble around a message's content. Card-like messages (red packet, transfer, receipt ...) show
 * a bottom bar (the descView child) under the coloured part.
 */
class MessageContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read once per view and reused as the corner radius of every background it builds.
     */
    private val radius = resources.getDimension(R.dimen.dp_5)

    init {
        orientation = VERTICAL
    }

    fun showBottom(show: Boolean) {
        findViewById<View>(R.id.descView)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Fills the bubble with color. With coverBottom false the bottom bar keeps a white ground, so
     * only the upper part takes the color.
     */
    @JvmOverloads
    fun setMessageBackgroundColor(color: Int, coverBottom: Boolean = true) {
        // A new rounded drawable on each call, so bubbles never share a background.
        background = GradientDrawable().apply {
            cornerRadius = radius
            setColor(color)
        }
        findViewById<View>(R.id.descView)?.setBackgroundColor(if (coverBottom) Color.TRANSPARENT else Color.WHITE)
    }
}
