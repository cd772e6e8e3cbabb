/*
 * Builds the outgoing-message bubble the same way as ReceivedMessageItemView, but from the sender
 * layout. An optional content layout named by the first MomentStyleable.MessageItemView attribute
 * is inflated and appended to the bubble's MessageContentView.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvolor.im.R
import app.lib.module.MomentStyleable
import app.ViewIds

class SenderMessageItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    init {
        LayoutInflater.from(context).inflate(R.layout.sender_message_item_view, this, true)
        context.obtainStyledAttributes(
            attrs,
            MomentStyleable.MessageItemView,
            defStyleAttr,
            0
        ).apply {
            try {
                // Optional content layout, inflated into the message content area
                val viewId = getResourceId(0,0)
                // An unset attribute yields 0 and adds no content. Inflating with this view as
                // parent but attachToRoot false gives the content proper layout params without
                // placing it outside the content area.
                if (viewId > 0) {
                    val contentView = LayoutInflater.from(context).inflate(viewId,this@SenderMessageItemView,false)
                    findViewById<MessageContentView>(ViewIds.messageContentView).addView(contentView)
                }
            } finally {
                // Releasing the TypedArray in finally keeps it from leaking when content inflation
                // throws.
                recycle()
            }
        }
    }

}
