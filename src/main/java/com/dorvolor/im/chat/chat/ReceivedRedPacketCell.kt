/*
 * Serves incoming red packet rows for the delegate-driven chat adapter. Items that are not
 * outgoing and report isRedPacketType are claimed. The adapter inflates itemLayoutId, and
 * createView builds a fresh RedPacketCell around the view. Position plays no part in the match.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.RedPacketCell
import app.adapter.ItemDelegate
import app.adapter.DelegateHolder
import app.adapter.ItemMatcher

/**
 * Incoming red packet messages; outgoing ones match SentRedPacketCell, which builds the same
 * RedPacketCell.
 */
class ReceivedRedPacketCell(
    private val itemLayoutId: Int,
) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                return !item.isOutMessage && item.isRedPacketType()
            }
        }

    override fun getLayoutId2(): Int = itemLayoutId

    override fun createView(itemView: View): DelegateHolder<TmmMessage> {
        return RedPacketCell(itemView)
    }

    /**
     * Hash is the layout id, so delegates sharing one layout collide; equals stays identity-based.
     */
    override fun hashCode(): Int = itemLayoutId
}
