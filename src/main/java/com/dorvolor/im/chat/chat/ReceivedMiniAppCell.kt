/*
 * Adds the incoming mini-app row to the delegate-based chat adapter. The adapter calls the matcher
 * for each item, inflates the layout id from getLayoutId2 for a claimed row, and gets a
 * MiniAppMessageCell from createView to bind it. The delegate keeps no state besides the layout
 * id, so one instance can serve every matching row.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher
import app.chat.cell.MiniAppMessageCell
import app.chat.model.TmmMessage

/**
 * Delegate for incoming mini-app messages; each instance is tied to the layout passed in, which
 * also serves as its hash.
 */
class ReceivedMiniAppCell(private val layoutId: Int) : ItemDelegate<TmmMessage,
        DelegateHolder<TmmMessage>>() {
    override fun getMatcher(): ItemMatcher<TmmMessage> {
        return object : ItemMatcher<TmmMessage> {
            /**
             * viewType is ignored; the match depends only on the message being incoming and of
             * mini-app type.
             */
            override fun matches(viewType: Int, item: TmmMessage): Boolean {
                return !item.isOutMessage && item.isMiniAppType()
            }
        }

    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return MiniAppMessageCell(view)
    }

    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun hashCode(): Int = layoutId

}
