package com.dorvolor.im.chat.chat

import android.view.View
import app.client.core.data.model.ChatMessage
import app.chat.cell.PaymentNoticeCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Every system message, sent or received, is shown with PaymentNoticeCell.
 */
class SystemMessageDelegate(private val layoutId: Int) :
    ItemDelegate<ChatMessage, DelegateHolder<ChatMessage>>() {
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<ChatMessage> {
        return PaymentNoticeCell(view)
    }

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                // Direction and position are ignored; isSystemMessage alone decides the match.
                return item.isSystemMessage
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
