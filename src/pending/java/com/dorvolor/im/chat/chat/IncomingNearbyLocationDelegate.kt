package com.dorvolor.im.chat.chat

import android.view.View
import app.client.core.data.model.ChatMessage
import app.chat.cell.LocationMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds received nearby-location messages to LocationMessageCell, inflated from the given layout
 * id.
 */
class IncomingNearbyLocationDelegate(private val layoutId: Int) :
    ItemDelegate<ChatMessage, DelegateHolder<ChatMessage>>() {
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<ChatMessage> {
        return LocationMessageCell(view)
    }

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                // Position is unused. OutgoingNearbyLocationDelegate takes the same type when
                // isOutgoing is true.
                return !item.isOutgoing && item.isNearbyType
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
