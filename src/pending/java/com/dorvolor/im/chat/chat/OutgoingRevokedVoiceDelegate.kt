package com.dorvolor.im.chat.chat

import android.view.View
import app.client.core.data.model.ChatMessage
import app.chat.cell.VoiceMessageCell
import app.adapter.DelegateHolder
import app.adapter.ItemDelegate
import app.adapter.ItemMatcher

/**
 * Binds sent revoked notices to VoiceMessageCell, inflated from the layout id given at
 * construction.
 */
class OutgoingRevokedVoiceDelegate(private val layoutId: Int) :
    ItemDelegate<ChatMessage, DelegateHolder<ChatMessage>>() {
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createView(view: View): DelegateHolder<ChatMessage> {
        return VoiceMessageCell(view)
    }

    override val matcher: ItemMatcher<ChatMessage>
        get() = object : ItemMatcher<ChatMessage> {
            override fun matches(position: Int, item: ChatMessage): Boolean {
                // Position is unused. IncomingRevokedVoiceDelegate takes the same notices when
                // isOutgoing is false.
                return item.isOutgoing && item.isRevokedNotice
            }
        }

    /**
     * The hash is the layout id, so delegates built with the same layout hash alike.
     */
    override fun hashCode(): Int {
        return layoutId
    }
}
