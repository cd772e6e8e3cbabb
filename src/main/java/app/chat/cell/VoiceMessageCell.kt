/*
 * Binds a voice message to a MessageVoiceItemView and keeps its play or stop state in step with
 * the message's isPlayVoice flag. Long presses and throttled taps are both reported through
 * dispatchEvent, long presses with true as last argument and taps with false. A full bind sets the
 * data, a bubble colour by direction and a playback state taken from the flag. A partial bind with
 * a "play" or "finish" payload changes the flag and the view together, so a later full bind shows
 * the same state.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.model.TmmMessage
import com.dorvolor.im.R
import com.dorvolor.im.chat.component.MessageVoiceItemView
import com.dorvolor.im.chat.ui.message.MessageCellView

class VoiceMessageCell(itemView: View) : MessageCellView(itemView) {
    private val outBgColor: Int
    private val inBgColor: Int

    init {
        itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                val tmmMessage: TmmMessage = adapter.getItem(adapterPosition) as TmmMessage
                dispatchEvent(view, adapterPosition, tmmMessage, true)
                return true
            }
        })
        // Both bubble colours are read once per cell, in init, and bind picks one per message.
        outBgColor = ContextCompat.getColor(context2, R.color.text_out_message_back_color)
        inBgColor = ContextCompat.getColor(context2, R.color.text_in_message_back_color)
    }


    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView)?.bindData(message.attachment, message.isOutMessage)
        if (message.isOutMessage) {
            contentView?.setMessageBackgroundColor(outBgColor)
        } else {
            contentView?.setMessageBackgroundColor(inBgColor)
        }

        itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView)?.setOnClickListener(VoiceClickListener(500L, this))

        // The flag stored on the message decides playback here, so a rebound cell comes back to
        // the state last set by bindWithPayloads.
        if (message.isPlayVoice) {
            itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView).play(message.isOutMessage)
        } else {
            itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView).stopPlay(message.isOutMessage)
        }

    }

    override fun bindWithPayloads(message: TmmMessage, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is checked, and this override does not call super or rebind other
        // views. Any other first payload, or an empty list, changes nothing; for example, payloads
        // ["play"] sets isPlayVoice to true and starts playback on the view.
        if (!payloads.isNullOrEmpty() && "finish" == payloads[0]) {
            message.isPlayVoice = false
            itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView).stopPlay(message.isOutMessage)
        }
        if (!payloads.isNullOrEmpty() && "play" == payloads[0]) {
            message.isPlayVoice = true
            itemView.findViewById<MessageVoiceItemView>(ViewIds.messageVoiceItemView).play(message.isOutMessage)
        }
    }

    class VoiceClickListener(
        /** A duration threshold measured in milliseconds used to avoid quickly repeated clicks */
        private val delay: Long,
        private val cell: VoiceMessageCell
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                cell.dispatchEvent(v, cell.layoutPosition, cell.getItem2(cell.layoutPosition), false)
            } else {
                // With a delay of 500, a tap 200 ms after the last accepted one returns early, and
                // a tap 600 ms after it dispatches and stores the new time.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) return
                cell.dispatchEvent(v, cell.layoutPosition, cell.getItem2(cell.layoutPosition), false)
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

    }
}
