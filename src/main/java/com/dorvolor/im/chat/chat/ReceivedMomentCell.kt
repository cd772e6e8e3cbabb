/*
 * Connects incoming moment messages to MomentMessageCell in the chat adapter. After the matcher
 * claims an item, the adapter inflates the layout returned by getLayoutId2 and passes the view to
 * createView, which makes a new holder each time. The constructor's layout id is the only state.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.MomentMessageCell
import app.chat.model.TmmMessage

/**
 * Delegate for incoming moment messages; only the layout passed in separates it from the outgoing
 * variant.
 */
class ReceivedMomentCell(private val layoutId: Int) : ItemDelegate<TmmMessage,
        DelegateHolder<TmmMessage>>() {
    override fun getMatcher() = object : ItemMatcher<TmmMessage> {
        override fun matches(viewType: Int, item: TmmMessage): Boolean {
            // viewType is ignored; the item must be incoming and of moment type.
            return !item.isOutMessage && item.isMomentMessageType()
        }
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return MomentMessageCell(view)
    }

    override fun getLayoutId2() = layoutId

    override fun hashCode(): Int = layoutId
}
