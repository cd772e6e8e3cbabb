/*
 * Routes incoming single channel-news messages to a dedicated row in the chat adapter. The matcher
 * picks the item, getLayoutId2 names the layout to inflate, and createView wraps it in a new
 * holder. SentChannelNewsCell is the outgoing twin with the same holder, and incoming
 * multi-channel news goes to ReceivedChannelNewsCell2 instead.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.LocationMessageViewHolder
import app.chat.model.TmmMessage

/**
 * Delegate for incoming single channel-news messages, rendered through LocationMessageViewHolder
 * with the layout passed in.
 */
class ReceivedChannelNewsCell(private val layoutId: Int) : ItemDelegate<TmmMessage,
        DelegateHolder<TmmMessage>>() {
    override fun getMatcher(): ItemMatcher<TmmMessage> {
        return object : ItemMatcher<TmmMessage> {
            override fun matches(viewType: Int, item: TmmMessage): Boolean {
                // viewType is ignored; only incoming messages flagged as single channel news
                // match.
                return !item.isOutMessage && item.isSingleChannelNews()
            }
        }
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return LocationMessageViewHolder(view)
    }

    override fun getLayoutId2(): Int = layoutId

    override fun hashCode(): Int = layoutId
}
