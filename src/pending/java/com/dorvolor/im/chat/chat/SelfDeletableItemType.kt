package com.dorvolor.im.chat.chat

import app.im.core.data.model.ChatMessage
import app.chat.cell.TransferMessageCell
import app.adapter.ItemDelegate
import app.adapter.ItemHolder
import app.adapter.ItemMatcher

/**
 * Outgoing transfer messages; incoming ones match PeerDeletableItemType, which builds the same
 * TransferMessageCell.
 */
class SelfDeletableItemType(
    private val itemLayoutId: Int,
) : ItemDelegate<ChatMessage, ItemHolder<ChatMessage>>() {

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                return item.isOutgoing() && item.isTransferAccountsType()
            }
        }

    override val layoutId: Int
        get() = this@SelfDeletableItemType.itemLayoutId

    override fun createView(itemView: android.view.View): ItemHolder<ChatMessage> {
        return TransferMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
