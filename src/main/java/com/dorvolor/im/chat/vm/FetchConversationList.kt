package com.dorvolor.im.chat.vm

import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.core.StConversationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatMessageViewModel.fetchConversationList() {
    // sendEnabled serves as a busy flag: a call made while a fetch is running returns without
    // fetching.
    if (sendEnabled) {
        return
    }
    val list = withContext(Dispatchers.IO) {
        sendEnabled = true
        // A pageSize of 1 loads every conversation; any other value loads only group
        // conversations.
        if (pageSize == 1) {
            StConversationManager.getConversations()
        } else {
            StConversationManager.getConversations(Conversation.ConversationType.Group)
        }
    }
    sendEnabled = false
    if (list.size > 0) {
        timber.log.Timber.d("===============sessionList============>%s", list.size)
        conversationListLiveData.postValue(list)
    }
}
