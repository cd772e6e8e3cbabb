/*
 * Opens the sender's contact page when a message avatar is tapped, with optional throttling.
 * MessageCellView creates one per bind with a 500 ms interval and the bound message. Clicks inside
 * the interval after the last accepted click are dropped, and accepted clicks go to
 * MessageCellView.openContactInfo.
 */
package com.dorvolor.im.chat.ui.message

import android.os.SystemClock
import android.view.View
import app.chat.model.TmmMessage
import com.dorvolor.api.repository.RelationshipRepository
import com.dorvolor.im.android.sdk.core.StChatManager

class AvatarClickListener(
    private val interval: Long,
    private val cellView: MessageCellView,
    private val message: TmmMessage
) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        // A zero interval turns throttling off: the click is handled and no time is recorded.
        if (interval == 0L) {
            // Only incoming messages from ordinary users qualify, so service accounts, system
            // accounts and the user's own messages are ignored; message.uid must be non-null or
            // this throws.
            if (!StChatManager.isServiceAccount(message.uid!!) &&
                !StChatManager.isSystemAccount(message.uid!!) &&
                !message.isOutMessage && !StChatManager.isServiceAccount(message.uid!!)
            ) {
                cellView.openContactInfo(
                    message.uid!!,
                    if (message.isGroupConversation()) {
                        RelationshipRepository.SourceType.GROUP
                    } else RelationshipRepository.SourceType.CONTACT
                )
            }
            return
        }
        // Example: an accepted click at 10000 ms and the next at 10300 ms with interval 500 gives
        // 300 < 500, so the second click is dropped and lastClickTime stays 10000.
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) {
            return
        }
        if (!StChatManager.isServiceAccount(message.uid!!) &&
            !StChatManager.isSystemAccount(message.uid!!) &&
            !message.isOutMessage && !StChatManager.isServiceAccount(message.uid!!)
        ) {
            cellView.openContactInfo(
                message.uid!!,
                if (message.isGroupConversation()) {
                    RelationshipRepository.SourceType.GROUP
                } else RelationshipRepository.SourceType.CONTACT
            )
        }
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
