/*
 * Renders a shared mini program as a card with a footer label, a fixed background colour, and the
 * program's avatar and name taken from message.miniAppMessage. A click builds an AppletsEntity
 * from that same data and opens AppletsActivity, with repeat clicks within 500 ms ignored.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.chat.model.TmmMessage
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.setVisible
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.R
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.discover.applets.AppletsActivity

/**
 * Cell 小程序
 */
class MiniAppMessageCell (view: View) : MessageCellView(view) {

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)

        // The footer is shown and its text set on every bind, since a reused view may have had it
        // changed by another bind.
        contentView?.showBottom(true)
        itemView.findViewById<AppCompatTextView>(R.id.descView).setVisible()
        itemView.findViewById<AppCompatTextView>(R.id.descView).text = this.context2.getString(R.string.string_mini_programs)
        contentView?.setMessageBackgroundColor(ContextCompat.getColor(this.context2, R.color.text_in_message_back_color))

        val miniAppMessage = message.miniAppMessage
        // With no miniAppMessage both arguments are null, and the same null name clears the title
        // text below.
        itemView.findViewById<AppCompatImageView>(R.id.avatarImg).loadDefaultAvatarIfNeed(miniAppMessage?.imageUrl,
            miniAppMessage?.name)
        itemView.findViewById<AppCompatTextView>(R.id.contentTextView).text = miniAppMessage?.name

        // The listener keeps the whole TmmMessage and reads miniAppMessage only when clicked.
        contentView?.setOnClickListener(MiniAppClickListener(500, this, message))
    }

    /**
     * 小程序点击事件
     */
    class MiniAppClickListener(
        private val delay: Long,
        private val cell: MiniAppMessageCell,
        private val tmmMessage: TmmMessage,
    ) :
        View.OnClickListener {
        // 最后一次有效按钮点击事件
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                tmmMessage.miniAppMessage?.let {
                    // A null _id becomes "" for the first argument, while the last argument still
                    // gets the raw, possibly null, _id.
                    AppletsActivity.start(cell.context2, AppletsEntity(it._id ?: "", it.name, it.imageUrl, it.url,  it._id))
                }
                return
            }
            // Throttle: a click less than delay ms after the last accepted one does nothing.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
            tmmMessage.miniAppMessage?.let {
                AppletsActivity.start(cell.context2, AppletsEntity(it._id ?: "", it.name, it.imageUrl, it.url,  it._id))
            }
            // The time is stored even when miniAppMessage is null and nothing opened, so the next
            // click is still throttled.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
