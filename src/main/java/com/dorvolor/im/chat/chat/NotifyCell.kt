/*
 * Plugs system messages into the delegate-based chat adapter. The matcher claims rows,
 * getLayoutId2 supplies the layout id given at construction, and createView wraps each inflated
 * view in a new holder. The match ignores direction, so one delegate serves system messages on
 * both sides, unlike the received and sent delegates split by isOutMessage.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.PaymentNoticeCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Every system message, sent or received, is shown with PaymentNoticeCell.
 */
class NotifyCell(private val layoutId: Int) :
    ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return PaymentNoticeCell(view)
    }

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Direction and position are ignored; isSystemMessage alone decides the match.
                return item.isSystemMessage()
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
