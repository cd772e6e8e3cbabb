/*
 * Adapter delegate that claims outgoing messages whose isNearbyType() is true and wraps each
 * supplied view in a new LocationMessageCell, using the layout id given at construction.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.LocationMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds sent nearby-location messages to LocationMessageCell, inflated from the given layout id.
 */
class SentLocationCell(private val layoutId: Int) :
    ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    /**
     * The view comes in already built; the layout id is only reported through getLayoutId2.
     */
    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return LocationMessageCell(view)
    }

    /**
     * Being an object expression, the matcher is a new instance on each getMatcher call.
     */
    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Position is unused. ReceivedLocationCell takes the same type when
                // isOutMessage is false.
                return item.isOutMessage && item.isNearbyType()
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
