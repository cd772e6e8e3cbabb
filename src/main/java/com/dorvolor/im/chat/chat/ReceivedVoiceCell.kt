/*
 * Adds the incoming revoked-notice row to the delegate-driven chat list. The matcher claims items
 * that pass isRevokedNotice and are not outgoing. The adapter inflates the layout id from
 * getLayoutId2, and createView wraps it in a new VoiceMessageCell for binding. The layout id is
 * the only state, so one instance serves every matching row.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.VoiceMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds received revoked notices to VoiceMessageCell, inflated from the given layout id.
 */
class ReceivedVoiceCell(private val layoutId: Int) :
    ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return VoiceMessageCell(view)
    }

    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Position is unused. This is the mirror of SentVoiceCell, split
                // only by isOutgoing.
                return !item.isOutMessage && item.isRevokedNotice()
            }
        }

    /**
     * The hash is the layout id, so delegates with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
