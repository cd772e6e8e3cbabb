/*
 * Reads the conversation's messages from lastMessageId, in the direction loadHistory selects, on
 * the IO dispatcher and emits them to the LiveData.
 */
package com.dorvolor.im.chat.vm

import androidx.lifecycle.LiveDataScope
import app.chat.model.TmmMessage
import com.dorvolor.im.android.sdk.core.StConversationManager
import com.dorvolor.im.sdk.message.TmmConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LiveDataScope<List<TmmMessage>>.emitMessageList(
    viewModel: ChatMessageViewModel,
    conversation: TmmConversation,
    lastMessageId: Long,
    loadHistory: Boolean
) {
    // With no current uid nothing is emitted, so observers keep their last list.
    if (viewModel.currentUid == null) {
        return
    }
    val list = withContext(Dispatchers.IO) {
        StConversationManager.getMessages(conversation, lastMessageId, loadHistory)
    }
    emit(list)
}
