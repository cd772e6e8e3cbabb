/*
 * Adds the incoming message-status-notice row to the delegate-driven chat list. The matcher claims
 * items by isMessageStatusNotice and direction. The adapter inflates the layout id from
 * getLayoutId2, and createView wraps it in a new VideoMessageCell for binding. Apart from the
 * layout id, the delegate keeps no state, so one instance serves every matching row.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.VideoMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds received message-status notices to VideoMessageCell, inflated from the given layout id.
 */
class ReceivedVideoCell(private val layoutId: Int) :
    ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return VideoMessageCell(view);
    }

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Position is unused. SentVideoCell takes the same notices
                // when isOutMessage is true.
                return !item.isOutMessage && item.isMessageStatusNotice()
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
