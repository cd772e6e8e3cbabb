/*
 * Inflates the incoming-message bubble layout into itself. When the XML tag supplies a content
 * layout through the first attribute of MomentStyleable.MessageItemView, it inflates that layout
 * and appends it to the bubble's MessageContentView.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvolor.im.R
import app.lib.module.MomentStyleable
import app.ViewIds

class ReceivedMessageItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.received_message_item_view, this, true)
        context.obtainStyledAttributes(
            attrs,
            MomentStyleable.MessageItemView,
            defStyleAttr,
            0
        ).apply {
            try {
                // Optional content layout, inflated into the message content area
                val viewId = getResourceId(0,0)
                // getResourceId returns the default 0 when the attribute is unset, so nothing is
                // added. The layout is inflated against this view only for its layout params and
                // is attached to the content area instead.
                if (viewId > 0) {
                    val contentView = LayoutInflater.from(context).inflate(viewId,this@ReceivedMessageItemView,false)
                    findViewById<MessageContentView>(ViewIds.messageContentView).addView(contentView)
                }
            } finally {
                // recycle runs in finally so the TypedArray is released even if inflating the
                // content layout throws.
                recycle()
            }
        }
    }
}
