/*
 * Renders a text message row: an optional quote line, an optional translation area, the message
 * body or a call record, and bubble colors that depend on message direction. bind sets every view
 * both ways on each call, so a recycled row never keeps the previous message's state. Tapping the
 * quote goes through a per-cell throttled listener. The listener reads the message at the row's
 * current adapter position and opens a screen chosen by the quoted message's type, using
 * resolvePath and showImagePreview.
 */
package app.chat.cell

import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ViewIds
import app.chat.model.TmmMessage
import app.ui.ext.setGone
import app.ui.ext.setVisible
import app.ui.ext.showCallRecord
import app.ui.ext.summarizeSimple
import cc.shinichi.library.ImagePreview
import com.dorvolor.api.entity.applets.AppletsEntity
import com.dorvolor.im.DownloadFileActivity
import com.dorvolor.im.R
import com.dorvolor.im.VideoPlayActivity
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.Location
import com.dorvolor.im.android.sdk.message.MiniAppMessage
import com.dorvolor.im.android.sdk.message.MomentMessage
import com.dorvolor.im.android.sdk.message.NearbyMessage
import com.dorvolor.im.chat.ui.forward.ForwardMessageSeeSeeActivity
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.discover.applets.AppletsActivity
import com.dorvolor.im.discover.nearby.NearbyActivity
import com.dorvolor.im.moments.detail.MomentsDetailActivity
import com.dorvolor.im.qr.ImageOptFragment
import com.dorvolor.im.widget.MessageTextView
import com.dorvolor.map.impl.MapDisplayActivity
import app.util.DeviceUtils.isFileExists
import cc.shinichi.library.view.listener.OnBigImageLongClickListener
import com.blankj.utilcode.util.GsonUtils

/**
 * 文本消息单元：显示引用消息、翻译内容和消息正文（或通话记录），点击引用可打开被引用的内容
 */
class ChatMessageCell(view: View) : MessageCellView(view) {
    init {
        // One listener instance is created per cell and kept across rebinds, so its lastClickTime
        // spans every message the recycled row shows.
        quoteView?.setOnClickListener(ItemClickListener(500L, this))

    }

    override fun bind(message: TmmMessage, position: Int) {
        // The base bind runs first, so the views touched below are handled after whatever setup
        // the superclass does.
        super.bind(message, position)
        // 引用消息
        if (message.quoteMessage != null && !message.quoteMessage?.name.isNullOrEmpty()) {
            // The quote text is the quoted sender name, a colon, then a short summary built from
            // the quoted type and body.
            quoteView?.text =
                "${message.quoteMessage?.name}:${
                    message.quoteMessage?.let {
                        it.type.summarizeSimple(resources2, it.messageBody)
                    }
                }"

            quoteView?.setVisible()
        } else {
            // Hiding here matters because a recycled row may still show a quote from an earlier
            // message.
            quoteView?.setGone()
        }

        // 翻译
        if (message.isTranslate!!) {
            translateContainer?.setVisible()
            if (message.translateContent.isNullOrEmpty()) {
                translateTextView?.setGone()
                translateFlagView?.setGone()
                translateProgress?.setVisible()
            } else {
                translateProgress?.setGone()
                translateTextView?.setVisible()
                translateFlagView?.setVisible()
                translateTextView?.text = message.translateContent
            }
        } else {
            // translateFlagView is not hidden in this branch; it stays invisible because its
            // container is gone.
            translateTextView?.text = ""
            translateContainer?.setGone()
            translateProgress?.setGone()

        }

        // 气泡颜色
        if (!message.isOutMessage) {
            // For incoming messages, the link color, text color and bubble background all come
            // from the incoming color resources below. Each lookup goes through findViewById
            // again.
            itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv).setLinkTextColor(
                ContextCompat.getColor(context2, R.color.color_message_out_link)
            )
            itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv)
                .setTextColor(ContextCompat.getColor(context2, R.color.text_in_message_color))
            contentView?.setMessageBackgroundColor(
                ContextCompat.getColor(
                    context2, R.color.text_in_message_back_color
                )
            )

        } else {

            // Outgoing messages get the matching set of outgoing text and background colors.
            itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv).setLinkTextColor(
                ContextCompat.getColor(context2, R.color.color_message_in_link)
            )

            itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv).setTextColor(
                ContextCompat.getColor(
                    context2, R.color.text_out_message_color
                )
            )

            contentView?.setMessageBackgroundColor(
                ContextCompat.getColor(
                    context2, R.color.text_out_message_back_color
                )
            )


        }


        val callRecord = message.callRecords
        if (callRecord != null) {
            val textView = itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv)
            // When a call record is present, showCallRecord renders it into the text view. It
            // receives the direction and body, and the plain body text below is skipped.
            callRecord.showCallRecord(
                textView,
                message.isOutMessage,
                message.messageBody
            )
        }

        if (message.callRecords == null) {
            // Clearing compound drawables removes any icon left by an earlier call-record render
            // on this recycled row, before the plain body is shown.
            itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            itemView.findViewById<MessageTextView>(ViewIds.messageTextContentTv).text =
                message.messageBody
        }

    }

    private class ItemClickListener(
        private val interval: Long, private val cell: ChatMessageCell
    ) : View.OnClickListener {

        // 上次点击时间
        private var lastClickTime = 0L

        /**
         *
         * @Description:
         *          为防止短时间内重复点击的方法
         *
         */
        override fun onClick(v: View) {

            // An interval of 0 turns throttling off, and every click opens the message.
            if (interval == 0L) {
                openMessage()
                return
            }
            // 防止在一般时间段内重复点击
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
                return
            }

            openMessage()
            // The timestamp is taken after openMessage returns, so the window starts when the open
            // call finishes.
            lastClickTime = SystemClock.elapsedRealtime()

        }

        /**
         *
         * @Description:
         *      消息的打开
         *
         */
        private fun openMessage() {
            // 消息的点击能力
            val mContext = cell.context2

            // The message is looked up by the adapter position at click time, not captured at bind
            // time, so it reflects the row's current content.
            val message = cell.getItem2(cell.adapterPosition)
            // Without a quoted message nothing opens. Each type below is a separate if with a
            // distinct constant, so at most one branch runs, and unlisted types do nothing.
            val quote = message.quoteMessage ?: return
            // 开始跳转到:转发的文本
            if (quote.type == 1) {
                // Type 1 passes the quoted messageBody itself. All other branches parse the quoted
                // json instead.
                if (!quote.messageBody.isNullOrEmpty()) {
                    ForwardMessageSeeSeeActivity.start(
                        mContext, quote.messageBody!!
                    )
                }
            }

            // 开始跳转到:图片预览
            if (quote.type == 1008) {
                if (!quote.json.isNullOrEmpty()) {
                    val attachment = GsonUtils.fromJson(quote.json!!, Attachment::class.java)
                    // The local-path choice uses the direction of the quoting message, not of the
                    // quoted one.
                    val mUrl = cell.resolvePath(attachment, message.isOutMessage)
                    // resolvePath returns null only for an outgoing attachment with no local file
                    // and no url; then no preview opens.
                    if (mUrl != null) cell.showImagePreview(mUrl)
                }
            }

            // 开始跳转到:视频播放
            if (quote.type == 1009) {
                if (!quote.json.isNullOrEmpty()) {
                    val mAttachment = GsonUtils.fromJson(quote.json!!, Attachment::class.java)
                    val mUrl = cell.resolvePath(mAttachment, message.isOutMessage)
                    if (mUrl != null) VideoPlayActivity.start(mContext, mUrl)
                }
            }

            // 开始跳转到:位置
            if (quote.type == 1012) {
                if (!quote.json.isNullOrEmpty()) {
                    val mLocation = GsonUtils.fromJson(quote.json!!, Location::class.java)
                    // Latitude, longitude and address are passed straight from the parsed Location
                    // without checks.
                    MapDisplayActivity.start(
                        mContext,
                        mLocation.latitude,
                        mLocation.longitude,
                        mLocation.address
                    )
                }
            }

            // 开始跳转到:文件下载
            if (quote.type == 1010) {
                if (!quote.json.isNullOrEmpty()) {
                    val mAttachment = GsonUtils.fromJson(quote.json!!, Attachment::class.java)
                    val path = cell.resolvePath(mAttachment, message.isOutMessage)
                    // The file screen gets the resolved path plus the attachment's name and size,
                    // and whether the quoting message is outgoing.
                    if (path != null) DownloadFileActivity.start(
                        mContext, path, message.isOutMessage, mAttachment.name, mAttachment.size
                    )
                }
            }
            // 开始跳转到:小程序
            if (quote.type == 1015) {
                if (!quote.json.isNullOrEmpty()) {
                    val mMiniAppMessage =
                        quote.json?.let { GsonUtils.fromJson(it, MiniAppMessage::class.java) }
                    if (mMiniAppMessage != null) {
                        // The entity id falls back to an empty string when _id is null, while
                        // appId is passed as _id unchanged.
                        AppletsActivity.start(
                            mContext,

                            AppletsEntity(
                                id = mMiniAppMessage._id ?: "",
                                name = mMiniAppMessage.name,
                                icon = mMiniAppMessage.imageUrl,
                                linkUrl = mMiniAppMessage.url,
                                appId = mMiniAppMessage._id
                            )
                        )
                    }
                }
            }

            // 开始跳转到:朋友圈
            if (quote.type == 4001) {
                if (!quote.json.isNullOrEmpty()) {

                    val mMomentMessage =
                        quote.json?.let { GsonUtils.fromJson(it, MomentMessage::class.java) }
                    if (mMomentMessage != null) {
                        // The moment detail screen is opened by the parsed _id only.
                        MomentsDetailActivity.launch(mContext, mMomentMessage._id)
                    }
                }
            }

            // 开始跳转到:附近的人
            if (quote.type == 4002) {
                if (!quote.json.isNullOrEmpty()) {

                    val mNearbyMessage =
                        quote.json?.let { GsonUtils.fromJson(it, NearbyMessage::class.java) }
                    if (mNearbyMessage != null) {
                        // The nearby screen receives only the parsed _id.
                        NearbyActivity.start(mContext, id = mNearbyMessage._id)


                    }
                }
            }

        }
    }


    /**
     * 打开图片预览，长按图片弹出图片操作菜单
     */
    private fun showImagePreview(url: String) {
        // ImagePreview is obtained through getInstance, so each call reconfigures that instance
        // fully before start.
        val creator: ImagePreview = ImagePreview.getInstance()
        creator.setContext(context2)
        creator.setEnableClickClose(true)
        creator.setShowDownButton(false)
        creator.setLoadStrategy(ImagePreview.LoadStrategy.NetworkAuto)
        // The same url is given as both the thumbnail and the original image.
        creator.setImage(url, url)
        // Each preview gets its own long-click listener bound to this url, so the long-press menu
        // acts on the image being shown.
        creator.setBigImageLongClickListener(ImagePreviewLongClick(url)) // long click listener
        creator.start()
    }

    /**
     * 解析真实url：自己发送的优先使用已存在的本地文件
     */
    private fun resolvePath(attachment: Attachment, isOutgoing: Boolean): String? {
        // Outgoing example: a filePath that exists is returned. If it does not exist, url is
        // returned, which may be null. Incoming example: a null url becomes "", so null can only
        // come from the outgoing branch.
        val mUrl = if (isOutgoing) {
            if (isFileExists(attachment.filePath)) {
                attachment.filePath
            } else {
                attachment.url
            }
        } else {
            attachment.url ?: ""
        }
        return mUrl
    }


    class ImagePreviewLongClick(private val imageUrl: String) : OnBigImageLongClickListener {


        override fun onLongClick(view: View, position: Int): Boolean {

            // The menu fragment is shown only when the view's context is an AppCompatActivity,
            // because it needs that activity's supportFragmentManager; otherwise the long press
            // does nothing here.
            if (view.context is AppCompatActivity) {
                ImageOptFragment.newInstance(imageUrl).show(
                    (view.context as AppCompatActivity).supportFragmentManager, "ImageOptFragment"
                )
            }
            // Every path returns false, including when the menu was shown.
            return false
        }

    }
}
