/*
 * Holds the messages chosen for deletion. When invoked, it deletes them through StChatManager and
 * clears the shared multi-select state in ChatMessageMultipleSelect.
 */
package com.dorvolor.im.chat.chat

import app.chat.model.TmmMessage
import com.dorvolor.im.android.sdk.core.StChatManager

class DeleteMessagePositiveCallback(private val messages: List<TmmMessage>) : () -> Unit {
    /**
     * Deletes first, then clears the multi-select state so the selection does not keep the removed
     * messages.
     */
    override fun invoke() {
        StChatManager.deleteMessages(messages)
        ChatMessageMultipleSelectObserver.ChatMessageMultipleSelect.clearSelected()
    }

}
