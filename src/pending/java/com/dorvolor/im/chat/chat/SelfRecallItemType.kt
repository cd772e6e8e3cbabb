package com.dorvolor.im.chat.chat

import app.im.core.data.model.ChatMessage
import app.chat.cell.MiniAppMessageCell
import app.adapter.ItemDelegate
import app.adapter.ItemHolder
import app.adapter.ItemMatcher

/**
 * Outgoing mini app messages only, shown with MiniAppMessageCell; incoming ones do not match here.
 */
class SelfRecallItemType(
    private val itemLayoutId: Int,
) : ItemDelegate<ChatMessage, ItemHolder<ChatMessage>>() {

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                return item.isOutgoing() && item.isMiniAppType()
            }
        }

    override val layoutId: Int
        get() = this@SelfRecallItemType.itemLayoutId

    override fun createView(itemView: android.view.View): ItemHolder<ChatMessage> {
        return MiniAppMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
