package com.dorvolor.im.chat.chat

import android.view.View
import app.client.core.data.model.ChatMessage
import app.chat.cell.FileMessageViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds sent call-record messages to FileMessageViewHolder, inflated from the given layout id.
 */
class OutgoingCallRecordDelegate(private val layoutId: Int) :
    ItemDelegate<ChatMessage, DelegateHolder<ChatMessage>>() {
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<ChatMessage> {
        return FileMessageViewHolder(view)
    }

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                // Position is unused. Only outgoing messages match; an incoming call record is not
                // claimed here.
                return item.isOutgoing && item.isCallRecordType
            }
        }

    /**
     * The hash is the layout id, so equal layouts give equal hashes.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
