/*
 * Serves incoming contact card rows for the delegate-driven chat adapter. The matcher claims items
 * that are not outgoing and pass isVCardType. The adapter inflates itemLayoutId, and createView
 * wraps the view in a new ContactCardMessageCell. Position is passed in but never read.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import app.chat.cell.ContactCardMessageCell
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher

/**
 * Incoming contact card messages; outgoing ones match SentVCardCell, which builds the same
 * ContactCardMessageCell.
 */
class ReceivedVCardCell(
    private val itemLayoutId: Int,
) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                return !item.isOutMessage && item.isVCardType()
            }
        }

    override fun getLayoutId2(): Int = itemLayoutId

    override fun createView(itemView: android.view.View): DelegateHolder<TmmMessage> {
        return ContactCardMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
