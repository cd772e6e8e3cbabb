package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.ChannelNewsMessageCell
import app.chat.model.TmmMessage

class ChannelNewsItemDelegate(private val layoutResId: Int) : ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
   override fun createView(view: View): DelegateHolder<TmmMessage> = ChannelNewsMessageCell(view)
   /**
    * Matches only messages that are both outgoing and multi-channel news.
    */
   override val matcher: ItemMatcher<TmmMessage> get() = ItemMatcher { _, message -> message.isOutgoing && message.isMultiChannelNews }
   override val layoutId: Int get() = layoutResId
   /**
    * Hash is the layout id, so delegates sharing a layout hash alike.
    */
   override fun hashCode(): Int = layoutResId
}
