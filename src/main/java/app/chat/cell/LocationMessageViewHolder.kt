/*
 * Shows the first channel news item of a message as a card: its title, a thumbnail rounded on one
 * top corner, and a tap that opens the item's link in WebViewActivity. bind sets the card
 * background by direction and clears the content background colour before filling the card.
 * LocationClickListener ignores taps that come within its interval of the last launch; bind
 * creates it with 500 ms.
 */
package app.chat.cell

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.loadRound
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.ChannelNewsMessage
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.main.WebViewActivity

/**
 * 频道新闻消息布局
 */
open class LocationMessageViewHolder(view: View) : MessageCellView(view) {

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        if (message.isOutMessage) {
            // Both branches target the same container and differ only in the drawable; the view is
            // looked up by id on every bind.
            itemView.findViewById<LinearLayout>(ViewIds.messageLocationContent)
                .setBackgroundResource(R.drawable.message_item_of_location_sent_bg_drawable)
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.messageLocationContent)
                .setBackgroundResource(R.drawable.message_item_of_location_receive_bg_drawable)
        }
        contentView?.setMessageBackgroundColor(Color.TRANSPARENT)
        // Only the first news item is shown. A null or empty list skips the title, image and
        // click listener, so nothing is set for them on that bind.
        message.channelNewsMessages?.firstOrNull()?.let { news ->
            itemView.findViewById<AppCompatTextView>(ViewIds.messageLocationTitle).text = news.title
            // Outgoing leaves topLeft at loadRound's default and zeroes the other three
            // corners. Incoming does the same for topRight.
            if (message.isOutMessage) {
                val image = itemView.findViewById<AppCompatImageView>(ViewIds.messageLocationThumbnailImg)
                image.loadRound(
                    news.imageUrl,
                    topRight = 0,
                    bottomLeft = 0,
                    bottomRight = 0
                )
            } else {
                val image = itemView.findViewById<AppCompatImageView>(ViewIds.messageLocationThumbnailImg)
                image.loadRound(
                    news.imageUrl,
                    topLeft = 0,
                    bottomLeft = 0,
                    bottomRight = 0
                )
            }
            // A new listener replaces the old one on each bind, so a recycled holder starts with a
            // fresh lastClickTime.
            contentView?.setOnClickListener(
                LocationClickListener(
                    500,
                    news,
                    this,
                    message
                )
            )
        }
    }

    /**
     * 短时间内禁止交互防止误操作
     */
    private class LocationClickListener(
        private val interval: Long,
        private val message: ChannelNewsMessage,
        private val holder: LocationMessageViewHolder,
        tmmMessage: TmmMessage,
    ) : View.OnClickListener {
        /**
         * Set only after a launch; with interval 500, a launch at 2000 ms blocks taps until 2500.
         */
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            // An interval of zero turns off the guard, so every tap launches.
            if (this.interval == 0L) {
                WebViewActivity.start(
                    holder.context2,
                    message.linkUrl,
                    message.title,
                    message.imageUrl,
                    true
                )
            } else {
                if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval) return
                WebViewActivity.start(
                    holder.context2,
                    message.linkUrl,
                    message.title,
                    message.imageUrl,
                    true
                )
                this.lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }
}
