/*
 * Renders a channel news message as one bubble: the first news entry fills the header title and
 * thumbnail, and every later entry is shown as a row in a nested list. The nested RecyclerView and
 * its adapter are built once in init, so each bind only swaps data through newsAdapter. Clicking
 * the bubble opens the first entry's link in WebViewActivity, with repeat clicks within 500 ms
 * ignored by the listener's own timestamp.
 */
package app.chat.cell

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.adapter.MultiTypeAdapter
import app.chat.model.TmmMessage
import app.ui.ext.buildCells
import app.ui.ext.loadRound
import app.ui.ext.setLinearLayout
import com.dorvolor.im.R
import com.dorvolor.im.android.sdk.message.ChannelNewsMessage
import com.dorvolor.im.chat.ui.message.MessageCellView
import com.dorvolor.im.main.WebViewActivity

/**
 * Cell 新闻列表
 */
class ChannelNewsMessageCell (view: View) : MessageCellView(view) {

    // 适配器
    lateinit var newsAdapter: MultiTypeAdapter

    /**
     * Both branches set a background, so a reused view never keeps the other direction's bubble.
     */
    override fun bind(message: TmmMessage, position: Int) {
        super.bind(message, position)
        if (message.isOutMessage) {
            itemView.findViewById<LinearLayoutCompat>(R.id.messageLocationContentTv).setBackgroundResource(R.drawable.message_item_of_location_sent_bg_drawable)
        } else {
            itemView.findViewById<LinearLayoutCompat>(R.id.messageLocationContentTv).setBackgroundResource(R.drawable.message_item_of_location_receive_bg_drawable)
        }

        // 隐藏内容区域的背景色
        contentView?.setMessageBackgroundColor(Color.TRANSPARENT)
        // A null or empty list skips the rest of bind, so the title, image, click listener and
        // nested rows stay as the previous bind left them.
        val messages = message.channelNewsMessages
        if (!messages.isNullOrEmpty()) {
            // The first entry is the headline; only the entries after it go to the nested list.
            var onceMessage = messages.first()
            itemView.findViewById<AppCompatTextView>(R.id.messageLocationTitle).text = onceMessage.title
            // 发送与接收的气泡保留不同的圆角
            if (message.isOutMessage) {
                // Outgoing passes 0 for topRight and both bottom corners, leaving topLeft to
                // loadRound's default; incoming mirrors this by zeroing topLeft instead.
                itemView.findViewById<AppCompatImageView>(R.id.messageLocationThumbnailImg)
                    .loadRound(onceMessage.imageUrl, topRight = 0, bottomLeft = 0, bottomRight = 0)
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.messageLocationThumbnailImg)
                    .loadRound(onceMessage.imageUrl, topLeft = 0, bottomLeft = 0, bottomRight = 0)
            }

            // A new listener is made on every bind, so its throttle timestamp starts again at 0
            // after each rebind.
            contentView?.setOnClickListener(ChannelNewsClickListener(500, onceMessage, this@ChannelNewsMessageCell, message))

            // subList(1, size) drops the headline: 4 entries give 3 rows, and a single entry gives
            // an empty list, which clears rows from an earlier bind.
            newsAdapter.submitList(messages.subList(1, messages.size))
        }
    }

    /**
     * Runs once per cell, before any bind, so newsAdapter is set before bind uses it.
     */
    init {
        val newsList = itemView.findViewById<RecyclerView>(R.id.rvNewsList)
        newsList.setLinearLayout()
        newsAdapter = newsList.buildCells()
            .register(ChannelNewsItemType(R.layout.chat_message_channel_news_child_item_view))
            .build()
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip a layout pass on submitList.
        itemView.findViewById<RecyclerView>(R.id.rvNewsList).setHasFixedSize(true)
        itemView.findViewById<RecyclerView>(R.id.rvNewsList).adapter = newsAdapter
    }

    /**
     * 新闻子 cell 样式
     */
    class ChannelNewsItemType(private val layoutId: Int): ItemDelegate<ChannelNewsMessage, DelegateHolder<ChannelNewsMessage>>() {
        /**
         * Always true, so this one delegate renders every row in the nested list.
         */
        override fun getMatcher(): ItemMatcher<ChannelNewsMessage> {
            return object : ItemMatcher<ChannelNewsMessage> {
                override fun matches(position: Int, item: ChannelNewsMessage): Boolean {
                    return true
                }
            }
        }

        override fun getLayoutId2(): Int {
            return this.layoutId
        }

        override fun createView(view: View): DelegateHolder<ChannelNewsMessage> {
            return ChannelNewsHolder(view)
        }

        /**
         * Delegates built with the same layout id give the same hash.
         */
        override fun hashCode(): Int {
            return layoutId
        }
    }

    /**
     * 新闻点击事件
     */
    class ChannelNewsClickListener(
        private val delay: Long,
        private val message: ChannelNewsMessage,
        private val cell: ChannelNewsMessageCell,
        tmmMessage: TmmMessage,
    ) :
        View.OnClickListener {
        // 最后一次有效按钮点击事件
        private var lastClickTime: Long = 0
        /**
         * A delay of 0 turns the throttle off and opens the page on every click.
         */
        override fun onClick(v: View) {
            if (delay == 0L) {
                WebViewActivity.start(
                    cell.context2,
                    message.linkUrl,
                    message.title,
                    message.imageUrl,
                    shareVisible = true
                )
                return
            }
            // elapsedRealtime counts from boot and ignores wall-clock changes; a click at 10 300
            // ms after one at 10 000 ms is dropped (300 < 500), one at 10 600 ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < delay) return
            WebViewActivity.start(
                cell.context2,
                message.linkUrl,
                message.title,
                message.imageUrl,
                shareVisible = true
            )
            // The time is stored only after a click that went through, so dropped clicks do not
            // extend the window.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
