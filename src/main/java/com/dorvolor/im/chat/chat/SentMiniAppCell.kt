/*
 * Adapter delegate that returns the layout id it was built with and turns each supplied view into
 * a new MiniAppMessageCell holder.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import app.chat.cell.MiniAppMessageCell
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher

/**
 * Outgoing mini app messages only, shown with MiniAppMessageCell; incoming ones do not match here.
 */
class SentMiniAppCell(
    private val itemLayoutId: Int,
) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {

    /**
     * Only direction and mini app type decide the match; the position argument plays no part, so
     * one message matches at any index.
     */
    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                return item.isOutMessage && item.isMiniAppType()
            }
        }

    override fun getLayoutId2(): Int = itemLayoutId

    override fun createView(itemView: android.view.View): DelegateHolder<TmmMessage> {
        return MiniAppMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
