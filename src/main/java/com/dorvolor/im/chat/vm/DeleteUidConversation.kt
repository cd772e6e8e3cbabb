/*
 * Clears the Single-type conversation whose target is uid through StChatManager.
 */
package com.dorvolor.im.chat.vm

import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.core.StChatManager

suspend fun ChatMessageViewModel.deleteUidConversation(uid: String) {
    StChatManager.clearConversation(Conversation.ConversationType.Single, uid)
}
