package com.dorvolor.im.chat.chat

import android.view.View
import app.client.core.data.model.ChatMessage
import app.chat.cell.VideoMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds sent message-status notices to VideoMessageCell, inflated from the given layout id.
 */
class OutgoingStatusNoticeVideoDelegate(private val layoutId: Int) :
    ItemDelegate<ChatMessage, DelegateHolder<ChatMessage>>() {
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<ChatMessage> {
        return VideoMessageCell(view)
    }

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                // Position is unused. IncomingStatusNoticeVideoDelegate takes the same notices
                // when isOutgoing is false.
                return item.isOutgoing && item.isMessageStatusNotice
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
