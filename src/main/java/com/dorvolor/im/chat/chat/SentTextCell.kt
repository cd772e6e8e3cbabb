/*
 * Adapter delegate whose matcher accepts outgoing messages with isCallMessage() true; each
 * supplied view becomes a new ChatMessageCell holder, and the layout id comes from the
 * constructor.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import app.chat.cell.ChatMessageCell
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher

/**
 * Outgoing call messages only, shown with ChatMessageCell; incoming call messages do not match
 * here.
 */
class SentTextCell(
    private val itemLayoutId: Int,
) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {

    /**
     * Position is ignored; both the outgoing flag and the call check must be true for a match.
     */
    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                return item.isOutMessage && item.isCallMessage()
            }
        }

    override fun getLayoutId2(): Int = itemLayoutId

    override fun createView(itemView: android.view.View): DelegateHolder<TmmMessage> {
        return ChatMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
