/*
 * Lets the chat adapter route incoming call-record messages to their own row type. The matcher
 * claims the item, the layout id from the constructor is inflated, and createView wraps that view
 * in a new FileMessageViewHolder. SentAttachmentCell uses the same predicate and holder for
 * outgoing records.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.FileMessageViewHolder
import app.chat.model.TmmMessage

/**
 * Delegate for incoming call-record messages, rendered through FileMessageViewHolder with the
 * layout passed in.
 */
class ReceivedAttachmentCell(private val layoutId: Int) : ItemDelegate<TmmMessage,
        DelegateHolder<TmmMessage>>() {
    override fun getMatcher(): ItemMatcher<TmmMessage> {
        return object : ItemMatcher<TmmMessage> {
            override fun matches(viewType: Int, item: TmmMessage): Boolean {
                // viewType is ignored; only incoming messages flagged as call records match here.
                return !item.isOutMessage && item.isCallRecordType()
            }
        }
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return FileMessageViewHolder(view)
    }

    override fun getLayoutId2(): Int = layoutId

    override fun hashCode(): Int = layoutId
}
