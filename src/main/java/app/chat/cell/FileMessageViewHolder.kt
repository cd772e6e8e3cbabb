/*
 * Binds a chat message whose attachment is either an image or some other file into one of two
 * stubbed views that share one cell. bind picks the file-view background by message direction and
 * clears the content background colour. It then sends image attachments to bindFile, which shows
 * the rounded thumbnail, and every other type to bindImage, which shows the file item view. Each
 * of those hides the other view. Taps go through FileClickListener or ImageClickListener, both
 * built here with a 500 ms repeat guard, and long presses on either view dispatch the message with
 * the flag true.
 */
package app.chat.cell

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.ViewStub
import androidx.appcompat.widget.AppCompatImageView
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.loadRoundImageAndGetUrl
import app.ui.ext.setGone
import app.ui.ext.setVisible
import com.dorvolor.im.DownloadFileActivity
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.chat.component.MessageFileItemView
import com.dorvolor.im.chat.ui.message.MessageCellView
import core.util.FileUtils
import view.lazy.LazyViewStub

/**
 * 图片文件布局
 */
class FileMessageViewHolder(view: View) : MessageCellView(view) {
    /**
     * Radius of the single rounded top corner on the thumbnail; which corner it is depends on
     * message direction.
     */
    private val margin = resources2.getDimensionPixelSize(R.dimen.dp_10)
    private var imageHolder: LazyViewStub<AppCompatImageView>? =
        LazyViewStub(itemView.findViewById<ViewStub>(ViewIds.messageImageStub)) // 图片
    private var fileHolder: LazyViewStub<MessageFileItemView>? =
        LazyViewStub(itemView.findViewById<ViewStub>(ViewIds.messageFileStub)) // 文件

    /**
     * Listeners are attached once per holder, not on every bind, so they look up the message at
     * adapterPosition when pressed instead of holding one. Returning true consumes the long press.
     */
    init {
        imageHolder?.getOrInflate()?.setOnLongClickListener { v ->
            val message = adapter.getItem(adapterPosition) as TmmMessage
            dispatchEvent(v, adapterPosition, message, true)
            true
        }
        fileHolder?.getOrInflate()?.setOnLongClickListener { v ->
            val message = adapter.getItem(adapterPosition) as TmmMessage
            dispatchEvent(v, adapterPosition, message, true)
            true
        }
    }

    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        if (message.isOutMessage) {
            fileHolder?.getOrInflate()
                ?.setBackgroundResource(R.drawable.message_item_sent_file_bg_drawable)
        } else {
            fileHolder?.getOrInflate()
                ?.setBackgroundResource(R.drawable.message_item_received_file_bg_drawable)
        }
        contentView?.setMessageBackgroundColor(Color.TRANSPARENT)
        // With no attachment, neither view is rebound or toggled, so a recycled holder keeps
        // whatever it last showed.
        val attachment = message.attachment ?: return
        // 是不是图片
        when (attachment.type) {
            // Image attachments go to bindFile, which shows the thumbnail; every other type goes
            // to bindImage, which shows the file view.
            AttachmentType.IMAGE.ordinal -> {
                bindFile(attachment, message.isOutMessage)
            }
            else -> {
                bindImage(attachment, message.isOutMessage)
            }
        }
    }

    /**
     * Outgoing messages use the local filePath while that file exists and otherwise fall back to
     * url, which may be null. Incoming messages use url, or an empty string when it is null.
     */
    private fun filePathAndUrl(attachment: Attachment, isOutgoing: Boolean): String? =
        if (isOutgoing) {
            if (FileUtils.isFileExists(attachment.filePath)) attachment.filePath else attachment.url
        } else {
            attachment.url ?: ""
        }

    /**
     * 切换到文件布局
     */
    private fun bindImage(attachment: Attachment, isOutgoing: Boolean) {
        // The image view is hidden only when isInflated reports true for its stub.
        if (imageHolder?.isInflated()!!) {
            imageHolder?.getOrInflate()?.let { it.setGone() }
        }
        fileHolder?.getOrInflate()?.let { it.setVisible() }
        fileHolder?.getOrInflate()?.bindData(attachment, isOutgoing)
        fileHolder?.getOrInflate()
            ?.setOnClickListener(FileClickListener(500, this, isOutgoing, attachment))
    }

    /**
     * 切换到缩略图布局
     */
    private fun bindFile(attachment: Attachment, isOutgoing: Boolean) {
        if (fileHolder?.isInflated()!!) {
            fileHolder?.getOrInflate()?.let { it.setGone() }
        }
        imageHolder?.getOrInflate()?.let { it.setVisible() }
        // path, width and height are asserted with !!, so each must be non-null or this bind
        // throws.
        val path = this.filePathAndUrl(attachment, isOutgoing)
        // Outgoing images round the top-left corner and incoming ones the top-right, each by
        // margin. The URL the loader returns, or an empty string when there is no view, is handed
        // to the click listener, which later stores it as thumbUrl.
        val url = imageHolder?.getOrInflate()?.let {
            it.loadRoundImageAndGetUrl(
                path!!,
                attachment.width!!,
                attachment.height!!,
                leftTopRadius = if (isOutgoing)
                    this.margin else 0,
                rightTopRadius = if (isOutgoing) 0 else
                    this.margin, defaultPlaceholderResource = if (isOutgoing) {
                    R.drawable.message_item_of_location_sent_bg_drawable
                } else {
                    R.drawable.message_item_received_bg_drawable
                }
            )
        } ?: ""
        imageHolder?.getOrInflate()?.setOnClickListener(ImageClickListener(500, this, url))
    }

    private class FileClickListener(
        private val interval: Long,
        private val holder: FileMessageViewHolder,
        private val isOutgoing: Boolean,
        private val attachment: Attachment,
    ) : View.OnClickListener {
        /**
         * Starts at zero, so the first tap passes the check once elapsedRealtime exceeds interval.
         */
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (interval == 0L) {
                // Outgoing messages open a non-empty local path; otherwise, including an empty or
                // null path, the remote url is used.
                val fName = if (isOutgoing && attachment.filePath?.isNotEmpty() == true) {
                    attachment.filePath
                } else {
                    attachment.url
                }
                DownloadFileActivity.start(
                    holder.context2,
                    fName,
                    isOutgoing,
                    attachment.name,
                    attachment.size
                )
            } else {
                // With interval 500, a launch at 10000 ms sets lastClickTime. A tap at 10300
                // returns here, and one at 10600 opens again. Skipped taps do not move the window.
                if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
                val fName = if (isOutgoing && attachment.filePath?.isNotEmpty() == true) {
                    attachment.filePath
                } else {
                    attachment.url
                }
                DownloadFileActivity.start(
                    holder.context2,
                    fName,
                    isOutgoing,
                    attachment.name,
                    attachment.size
                )
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

    private class ImageClickListener(
        private val interval: Long,
        private val holder: FileMessageViewHolder,
        private val url: String,
    ) : View.OnClickListener {
        private var lastClickTime: Long = 0
        override fun onClick(v: View) {
            if (this.interval == 0L) {
                // The message is read at click time so it matches the current position. Its
                // thumbUrl is overwritten with the URL loaded during bind, and false marks a plain
                // tap, in contrast with the true sent on long press.
                val message = holder.getItem2(holder.adapterPosition)
                message.thumbUrl = this.url
                holder.dispatchEvent(v, holder.adapterPosition, message, false)
            } else {
                // Same repeat guard as FileClickListener: lastClickTime is set only after a
                // dispatch.
                if (SystemClock.elapsedRealtime() - this.lastClickTime < this.interval) return
                val message = holder.getItem2(holder.adapterPosition)
                message.thumbUrl = this.url
                holder.dispatchEvent(v, holder.adapterPosition, message, false)
                this.lastClickTime = SystemClock.elapsedRealtime()
            }
        }
    }

}
