/*
 * Adapter delegate for incoming multi-channel news, bound with ChannelNewsMessageCell on the
 * layout given at construction. The adapter asks the matcher, inflates the layout from
 * getLayoutId2 and hands the view to createView, which builds one holder per inflated row.
 * Incoming single-channel news is claimed by ReceivedChannelNewsCell, so the two split news
 * between single and multi.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.ChannelNewsMessageCell
import app.chat.model.TmmMessage

class ReceivedChannelNewsCell2(private val layoutId: Int) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {


    override fun getMatcher(): ItemMatcher<TmmMessage> {
        return object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Only incoming multi-channel news matches; outgoing news is not matched here.
                return item.isOutMessage == false && item.isMultiChannelNews()
            }
        }
    }


    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return ChannelNewsMessageCell(view)
    }

    /**
     * Hash is the layout id alone, so two delegates built with the same layout hash equal.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
