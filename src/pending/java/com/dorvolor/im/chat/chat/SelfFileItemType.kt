package com.dorvolor.im.chat.chat

import app.im.core.data.model.ChatMessage
import app.chat.cell.ContactCardMessageCell
import app.adapter.ItemDelegate
import app.adapter.ItemHolder
import app.adapter.ItemMatcher

/**
 * Outgoing contact card messages; incoming ones match PeerFileItemType, which builds the same
 * ContactCardMessageCell.
 */
class SelfFileItemType(
    private val itemLayoutId: Int,
) : ItemDelegate<ChatMessage, ItemHolder<ChatMessage>>() {

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                return item.isOutgoing() && item.isVCardType()
            }
        }

    override val layoutId: Int
        get() = this@SelfFileItemType.itemLayoutId

    override fun createView(itemView: android.view.View): ItemHolder<ChatMessage> {
        return ContactCardMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
