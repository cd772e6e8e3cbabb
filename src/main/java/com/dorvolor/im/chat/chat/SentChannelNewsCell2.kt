/*
 * Adapter delegate for outgoing multi-channel news messages: it reports the layout id given at
 * construction and wraps each supplied view in a new ChannelNewsMessageCell.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.ChannelNewsMessageCell
import app.chat.model.TmmMessage

class SentChannelNewsCell2(private val layoutResId: Int) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
   /**
    * The view arrives already built, so this delegate only chooses the holder type.
    */
   override fun createView(view: View): DelegateHolder<TmmMessage> = ChannelNewsMessageCell(view)
   /**
    * Matches only messages that are both outgoing and multi-channel news.
    */
   override fun getMatcher(): ItemMatcher<TmmMessage> = ItemMatcher { _, message -> message.isOutMessage && message.isMultiChannelNews() }
   override fun getLayoutId2(): Int = layoutResId
   /**
    * Hash is the layout id, so delegates sharing a layout hash alike.
    */
   override fun hashCode(): Int = layoutResId
}
