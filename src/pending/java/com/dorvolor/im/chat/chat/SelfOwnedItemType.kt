package com.dorvolor.im.chat.chat

import android.view.View
import app.im.core.data.model.ChatMessage
import app.chat.cell.RedPacketCell
import app.adapter.ItemDelegate
import app.adapter.ItemHolder
import app.adapter.ItemMatcher

/**
 * Outgoing red packet messages; incoming ones match PeerOwnedItemType, which builds the same
 * RedPacketCell.
 */
class SelfOwnedItemType(
    private val itemLayoutId: Int
) : ItemDelegate<ChatMessage, ItemHolder<ChatMessage>>() {

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                return item.isOutgoing() && item.isRedPacketType()
            }
        }

    override val layoutId: Int
        get() = this@SelfOwnedItemType.itemLayoutId

    override fun createView(itemView: View): ItemHolder<ChatMessage> {
        return RedPacketCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
