/*
 * Renders a forwarded moment as a card: padding mirrored by direction, a footer label, the
 * sender's avatar and name, optional styled text, a play icon for non-image posts and the first
 * url as thumbnail. A click opens MomentsDetailActivity with the moment's _id, with repeats within
 * 500 ms ignored. The three padding values are read from dimension resources once, when the cell
 * is created, and reused on every bind.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.chat.model.TmmMessage
import app.ui.ext.loadDefaultAvatarIfNeed
import app.ui.ext.loadRoundImageWithPlaceholder
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.text.tag.CommentSpans
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.MomentMessage
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.moments.detail.MomentsDetailActivity

/**
 * Cell 朋友圈消息转发
 */
class MomentMessageCell(view: View) : MessageCellView(view) {

    /**
     * Pixel size from the dp_12 resource, used on the side the bubble starts from.
     */
    private val startPadding =
        resources2.getDimensionPixelSize(com.dorvolor.im.R.dimen.dp_12)

    private val endPadding =
        resources2.getDimensionPixelSize(com.dorvolor.im.R.dimen.dp_19)

    private val topPadding =
        resources2.getDimensionPixelSize(com.dorvolor.im.R.dimen.dp_10)
    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        itemView.findViewById<ConstraintLayout>(R.id.messageLocationContentTv).apply {
            if (message.isOutMessage) {
                // Outgoing puts dp_12 at the start and dp_19 at the end; incoming swaps them, and
                // bottom padding is always 0.
                setPadding(startPadding, topPadding, endPadding, 0)
            } else {
                setPadding(endPadding, topPadding, startPadding, 0)
            }
        }

        contentView?.showBottom(true)
        itemView.findViewById<AppCompatTextView>(R.id.descView).text = this.context2.getString(com.dorvolor.im.R.string.name_moments)
        contentView?.setMessageBackgroundColor(ContextCompat.getColor(this.context2, R.color.text_in_message_back_color))

        val momentMessage = message.momentMessage
        // The avatar is loaded before the null check, so a missing moment passes null url and
        // name.
        itemView.findViewById<AppCompatImageView>(R.id.imgAvatar).loadDefaultAvatarIfNeed(momentMessage?.avatar, momentMessage?.senderName)
        // A null moment skips everything below, including the click listener, so those views keep
        // the previous bind's state.
        momentMessage?.let { item ->
            if (item.content.isNullOrEmpty()) {
                // Empty or null content hides the text view, so no blank line takes up space.
                itemView.findViewById<AppCompatTextView>(R.id.tvContent).setGone()
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tvContent).setVisible()
                // The "" fallback is only there for the type, since this branch runs only when
                // content is non-empty.
                itemView.findViewById<AppCompatTextView>(R.id.tvContent).text = CommentSpans.INSTANCE.buildTextSpans(item.content ?: "", false, false, "")
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvName).text = item.senderName
            // Only non-image posts show the play icon over the thumbnail.
            if (item.isImage) {
                itemView.findViewById<AppCompatImageView>(R.id.player).setGone()
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.player).setVisible()
            }
            // A null or empty url list hides the thumbnail.
            if (item.url.isNullOrEmpty()) {
                itemView.findViewById<AppCompatImageView>(R.id.messageLocationThumbnailImg).setGone()
            } else {
                // Only the first url is shown; if that element is null, the thumbnail's visibility
                // and image are left as they were.
                item.url?.first()?.let { urlFirst ->
                    itemView.findViewById<AppCompatImageView>(R.id.messageLocationThumbnailImg).apply {
                        setVisible()
                        loadRoundImageWithPlaceholder(urlFirst)
                    }
                }
            }
            // The listener keeps the moment item, not the message, and uses its _id when clicked.
            contentView?.setOnClickListener(MomentClickListener(500, item, this))
        }
    }

    class MomentClickListener(
        private val delay: Long,
        private val message: MomentMessage,
        private val cell: MomentMessageCell,
    ) : View.OnClickListener {
        // 最后一次有效按钮点击事件
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (delay == 0L) {
                MomentsDetailActivity.launch(cell.context2, message._id)
                return
            }
            // A click less than delay ms after the last accepted one is dropped.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
            MomentsDetailActivity.launch(cell.context2, message._id)
            // The time is saved only after a launch, so dropped clicks do not push the window
            // forward.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
