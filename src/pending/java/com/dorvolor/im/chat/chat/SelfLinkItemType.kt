package com.dorvolor.im.chat.chat

import app.im.core.data.model.ChatMessage
import app.chat.cell.ChatMessageCell
import app.adapter.ItemDelegate
import app.adapter.ItemHolder
import app.adapter.ItemMatcher

/**
 * Outgoing call messages only, shown with ChatMessageCell; incoming call messages do not match
 * here.
 */
class SelfLinkItemType(
    private val itemLayoutId: Int,
) : ItemDelegate<ChatMessage, ItemHolder<ChatMessage>>() {

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                return item.isOutgoing() && item.isCallMessage()
            }
        }

    override val layoutId: Int
        get() = this@SelfLinkItemType.itemLayoutId

    override fun createView(itemView: android.view.View): ItemHolder<ChatMessage> {
        return ChatMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
