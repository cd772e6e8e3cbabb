/*
 * Serves incoming transfer rows for the delegate-driven chat adapter. The matcher claims items
 * that are not outgoing and pass isTransferAccountsType. The adapter inflates itemLayoutId, and
 * createView wraps the view in a new TransferMessageCell. Position is passed in but never read.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import app.chat.cell.TransferMessageCell
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher

/**
 * Incoming transfer messages; outgoing ones match SentTransferCell, which builds the same
 * TransferMessageCell.
 */
class ReceivedTransferCell(
    private val itemLayoutId: Int,
) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                return !item.isOutMessage && item.isTransferAccountsType()
            }
        }

    override fun getLayoutId2(): Int = itemLayoutId

    override fun createView(itemView: android.view.View): DelegateHolder<TmmMessage> {
        return TransferMessageCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
