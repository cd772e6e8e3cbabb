/*
 * Adapter delegate that binds incoming call messages with ChatMessageCell on the layout given at
 * construction. The adapter asks the matcher for each item, inflates the layout from getLayoutId2
 * when it matches, and createView builds the holder. The claim rests on isCallMessage and
 * direction only; position plays no part.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.ChatMessageCell
import app.chat.model.TmmMessage

class ReceivedTextCell(private val layoutId: Int) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {


    override fun getMatcher(): ItemMatcher<TmmMessage> {
        return object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Only incoming call messages match; outgoing call messages are not matched here.
                return item.isOutMessage == false && item.isCallMessage()
            }
        }
    }


    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return ChatMessageCell(view)
    }

    /**
     * Hash is the layout id alone, so two delegates built with the same layout hash equal.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
