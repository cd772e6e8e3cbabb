/*
 * Adds the outgoing call-record row to the delegate-driven chat list. The adapter calls matches
 * for each item, inflates the layout from getLayoutId2 for claimed items, and createView wraps it
 * in a new FileMessageViewHolder. ReceivedAttachmentCell uses the same predicate and holder for
 * the incoming side, so the two differ only in direction and layout.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.FileMessageViewHolder
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds sent call-record messages to FileMessageViewHolder, inflated from the given layout id.
 */
class SentAttachmentCell(private val layoutId: Int) :
    ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return FileMessageViewHolder(view)
    }

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Position is unused. Only outgoing messages match; an incoming call record is not
                // claimed here.
                return item.isOutMessage && item.isCallRecordType()
            }
        }

    /**
     * The hash is the layout id, so equal layouts give equal hashes.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
