/*
 * Matches outgoing messages whose isNearbyMessageType() is true and gives them a new
 * NearbyMessageCell holder over the layout id passed at construction.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.NearbyMessageCell
import app.chat.model.TmmMessage

/**
 * Delegate for outgoing nearby messages; shares NearbyMessageCell with the incoming delegate and
 * differs only in the direction check.
 */
class SentNearbyCell(private val layoutId: Int) : ItemDelegate<TmmMessage,
        DelegateHolder<TmmMessage>>() {
    override fun getMatcher() = object : ItemMatcher<TmmMessage> {
        override fun matches(viewType: Int, item: TmmMessage): Boolean {
            // viewType is ignored; the item must be outgoing and of nearby type.
            return item.isOutMessage && item.isNearbyMessageType()
        }
    }

    /**
     * A new holder per view; the delegate itself keeps no per-row state.
     */
    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return NearbyMessageCell(view)
    }

    override fun getLayoutId2() = layoutId

    /**
     * Hash is the layout id, so two delegates built with the same layout hash alike.
     */
    override fun hashCode(): Int = layoutId
}
