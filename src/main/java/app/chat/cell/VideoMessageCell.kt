/*
 * Shows a video message as a rounded cover image on a transparent bubble, plays the video on tap
 * and reports long presses as cell events. The long-press listener is set once in init and looks
 * up the item at adapterPosition when pressed. bind reloads the cover and installs a fresh
 * VideoClickListener. That listener throttles taps and starts VideoPlayActivity with the media
 * file path of the item at the current layoutPosition.
 */
package app.chat.cell

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.loadRoundImageAndGetUrl
import com.dorvolor.im.R
import com.dorvolor.im.VideoPlayActivity
import com.dorvolor.im.chat.ui.message.MessageCellView

class VideoMessageCell(itemView: View) : MessageCellView(itemView) {

    /**
     * This is the side margin in pixels that bind gives to the cover on one side, chosen by
     * message direction.
     */
    private val attachmentMargin =
        resources2.getDimensionPixelSize(R.dimen.dp_10)

    init {
        itemView.findViewById<AppCompatImageView>(ViewIds.messageAttachmentVideoImg)?.setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                val tmmMessage: TmmMessage = adapter.getItem(adapterPosition) as TmmMessage
                dispatchEvent(view, adapterPosition, tmmMessage, true)
                // Returning true marks the long press as handled.
                return true
            }
        })
    }


    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        contentView?.setMessageBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<AppCompatImageView>(ViewIds.messageAttachmentVideoImg).setBackgroundColor(Color.TRANSPARENT)
        contentView?.showBottom(false)

        val attachment = message.attachment
        // Without an attachment the cover load is skipped; when there is one, its width and height
        // must be non-null.
        if (attachment != null) {
            // attachmentMargin goes in the first margin argument for outgoing messages and in the
            // second for incoming ones, with 0 in the other. The placeholder drawable also follows
            // direction.
            val bgResId = if (message.isOutMessage) R.drawable.message_item_of_location_sent_bg_drawable
            else R.drawable.message_item_received_bg_drawable
            itemView.findViewById<AppCompatImageView>(ViewIds.messageAttachmentVideoImg).loadRoundImageAndGetUrl(
                message.getMediaCoverUrl(), attachment.width!!, attachment.height!!, false,
                if (message.isOutMessage) attachmentMargin else 0,
                if (message.isOutMessage) 0 else attachmentMargin,
                defaultPlaceholderResource = bgResId
            )
        }

        itemView.findViewById<AppCompatImageView>(ViewIds.messageAttachmentVideoImg)
            .setOnClickListener(VideoClickListener(500, this))

    }

    class VideoClickListener(
        /** A duration threshold measured in milliseconds used to avoid quickly repeated clicks */
        private val delay: Long,
        private val cell: VideoMessageCell
    ) : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (delay == 0L) {
                VideoPlayActivity.start(
                    cell.context2,
                    cell.getItem2(cell.layoutPosition).getMediaFilePath()
                )
            } else {
                // With a delay of 500, a tap 300 ms after the last accepted one is ignored, and a
                // tap 500 ms after it starts playback.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < delay) return
                VideoPlayActivity.start(
                    cell.context2,
                    cell.getItem2(cell.layoutPosition).getMediaFilePath()
                )
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }
}
