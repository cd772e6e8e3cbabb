/*
 * File card that inflates its layout once and, on each bind, writes the attachment's name and a
 * readable size, both in the outgoing or incoming text colour.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.Attachment

/**
 * File card in a chat row: the file name and its size.
 */
class MessageFileItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Both colours are resolved once at construction, so a bind only picks one by direction.
     */
    private val outColor: Int = ContextCompat.getColor(context, R.color.text_out_message_color)
    private val inColor: Int = ContextCompat.getColor(context, R.color.text_in_message_color)

    init {
        LayoutInflater.from(context).inflate(R.layout.message_file_item_view, this, true)
    }

    fun bindData(attachment: Attachment, isOutMessage: Boolean) {
        val color = if (isOutMessage) outColor else inColor
        findViewById<AppCompatTextView>(R.id.messageFileNameTv).apply {
            text = attachment.name
            setTextColor(color)
        }
        findViewById<AppCompatTextView>(R.id.messageFileSizeTv).apply {
            // A null size shows as zero bytes; byte2FitMemorySize chooses the unit that fits the
            // byte count.
            text = ConvertUtils.byte2FitMemorySize(attachment.size ?: 0L)
            setTextColor(color)
        }
    }
}
