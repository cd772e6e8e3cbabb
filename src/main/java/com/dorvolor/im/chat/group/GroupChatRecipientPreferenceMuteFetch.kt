package com.dorvolor.im.chat.group

import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.core.StChatManager

/**
 *查询群聊是否免打扰
 */
// 在 Dispatchers.IO 中执行
suspend fun GroupViewModel.GroupChatRecipientPreferencePageViewState.fetchMute() = let {
    // Throws if value or its id is null.
    val entity = value!!
    val groupId = entity.id!!
    StChatManager.isConversationSilent(Conversation.ConversationType.Group, groupId)
}
