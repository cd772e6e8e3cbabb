/*
 * Removes a deleted message's row from the chat list and can be passed wherever a (TmmMessage) ->
 * Unit is expected. The work is launched in the activity's lifecycleScope, so it does not run once
 * the activity is destroyed.
 */
package com.dorvolor.im.chat.chat

import androidx.lifecycle.lifecycleScope
import app.chat.model.TmmMessage
import kotlinx.coroutines.launch

/**
 * Invoked with a deleted message; finds its current row and removes it.
 */
class ChatMessageListenerDeleteCallback(private val activity: ChatActivity) : Function1<TmmMessage, Unit> {
    override fun invoke(message: TmmMessage) {
        activity.lifecycleScope.launch {
            // The list is searched on Main right before the removal, so several deletes in a row
            // each find their own row; indexOf gives -1 when the message is not in the list.
            val indexOf = activity.adapter.getItems().indexOf(message)
            activity.removeMessageAt(indexOf)
        }
    }
}
