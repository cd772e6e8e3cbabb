/*
 * Renders a voice-message bubble made of a play/pause icon and a duration label, where the icon
 * set and text colour depend on whether the message is outgoing or incoming. bindData sets the
 * idle icon and colour and then fills the label from the attachment. play and stopPlay only swap
 * the icon, so callers must pass the same direction flag to all three methods to keep the icons
 * matched to the colours.
 */
package com.dorvolor.im.chat.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.Attachment
import androidx.core.content.ContextCompat
import app.ViewIds

class MessageVoiceItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val outColor: Int = ContextCompat.getColor(context, R.color.text_out_message_color)
    private val inColor: Int = ContextCompat.getColor(context, R.color.text_in_message_color)

    init {
        LayoutInflater.from(context).inflate(R.layout.message_voice_item_view, this, true)

    }

    /**
     * A null attachment leaves the label with whatever text and width it already had; only the
     * icon and colour are reset.
     */
    fun bindData(attachment: Attachment?, isOutMessage: Boolean) {
        if (isOutMessage) {
            findViewById<AppCompatImageView>(ViewIds.messageVoicePlayIv).setImageResource(R.drawable.ic_chat_send_play)
            findViewById<AppCompatTextView>(ViewIds.messageVoiceTimeTv).setTextColor(outColor)
        } else {
            findViewById<AppCompatImageView>(ViewIds.messageVoicePlayIv).setImageResource(R.drawable.ic_chat_rec_play)
            findViewById<AppCompatTextView>(ViewIds.messageVoiceTimeTv).setTextColor(inColor)
        }
        // If size is an integer, the division truncates: a size of 4500 gives 4 and the label
        // reads 4". Both size and width are dereferenced with !!, so either being null throws a
        // NullPointerException.
        attachment?.run {
            // Duration shown in whole seconds
            val n = size!! / 1000
            // TextView.setWidth fixes the label at exactly this many pixels, so its width comes
            // from the attachment rather than from its text.
            findViewById<AppCompatTextView>(ViewIds.messageVoiceTimeTv).width = width!!
            findViewById<AppCompatTextView>(ViewIds.messageVoiceTimeTv).text = String.format("%s\"", n)
        }
    }

    fun play(isOutMessage: Boolean) {
        if (isOutMessage) {
            findViewById<AppCompatImageView>(ViewIds.messageVoicePlayIv).setImageResource(R.drawable.ic_chat_send_pause)
        } else {
            findViewById<AppCompatImageView>(ViewIds.messageVoicePlayIv).setImageResource(R.drawable.ic_chat_rec_pause)
        }
    }

    fun stopPlay(isOutMessage: Boolean) {
        if (isOutMessage) {
            findViewById<AppCompatImageView>(ViewIds.messageVoicePlayIv).setImageResource(R.drawable.ic_chat_send_play)
        } else {
            findViewById<AppCompatImageView>(ViewIds.messageVoicePlayIv).setImageResource(R.drawable.ic_chat_rec_play)
        }
    }
}
