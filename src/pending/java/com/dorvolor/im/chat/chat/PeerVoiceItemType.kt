package com.dorvolor.im.chat.chat

import app.im.core.data.model.ChatMessage
import app.chat.cell.ReceiptMessageCell
import app.adapter.ItemDelegate
import app.adapter.ItemHolder
import app.adapter.ItemMatcher

/**
 * Incoming receipt messages; outgoing ones match SelfVoiceItemType, which builds the same
 * ReceiptMessageCell.
 */
class PeerVoiceItemType(
    private val itemLayoutId: Int,
) : ItemDelegate<ChatMessage, ItemHolder<ChatMessage>>() {

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                return !item.isOutgoing() && item.isReceiptType()
            }
        }

    override val layoutId: Int
        get() = this@PeerVoiceItemType.itemLayoutId

    override fun createView(itemView: android.view.View): ItemHolder<ChatMessage> {
        return ReceiptMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
