package com.dorvolor.im.chat.chat

import androidx.lifecycle.lifecycleScope
import app.chat.model.TmmMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Invoked with a deleted message; finds its current row and removes it.
 */
class ChatMessageListenerDeleteCallback(private val activity: ChatActivity) : Function1<TmmMessage, Unit> {
    override fun invoke(message: TmmMessage) {
        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The list search runs on IO; indexOf gives -1 when the message is not in the
                // list, and that value is passed on unchanged.
                val indexOf = activity.adapter.getItems().indexOf(message)
                withContext(Dispatchers.Main) {
                    // Back on Main because the removal touches views.
                    activity.removeMessageAt(indexOf)
                }
            }
        }
    }
}
