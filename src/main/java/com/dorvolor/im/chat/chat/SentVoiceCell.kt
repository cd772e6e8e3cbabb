/*
 * Adapter delegate that accepts outgoing messages whose isRevokedNotice() is true and wraps each
 * supplied view in a new VoiceMessageCell, with the layout id fixed at construction.
 */
package com.dorvolor.im.chat.chat

import android.view.View
import app.chat.model.TmmMessage
import app.chat.cell.VoiceMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds sent revoked notices to VoiceMessageCell, inflated from the layout id given at
 * construction.
 */
class SentVoiceCell(private val layoutId: Int) :
    ItemDelegate<TmmMessage, DelegateHolder<TmmMessage>>() {
    override fun getLayoutId2(): Int {
        return layoutId
    }

    /**
     * The view comes in already built; the layout id is only reported through getLayoutId2.
     */
    override fun createView(view: View): DelegateHolder<TmmMessage> {
        return VoiceMessageCell(view)
    }

    /**
     * Being an object expression, the matcher is a new instance on each getMatcher call.
     */
    override fun getMatcher(): ItemMatcher<TmmMessage> = object : ItemMatcher<TmmMessage> {
            override fun matches(position: Int, item: TmmMessage): Boolean {
                // Position is unused. ReceivedVoiceCell takes the same notices when
                // isOutMessage is false.
                return item.isOutMessage && item.isRevokedNotice()
            }
        }

    /**
     * The hash is the layout id, so delegates built with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
