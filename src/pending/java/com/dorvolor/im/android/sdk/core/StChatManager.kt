package com.dorvolor.im.android.sdk.core

import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.ModifyMyInfoEntry
import cn.wildfirechat.model.ModifyMyInfoType
import cn.wildfirechat.model.NullGroupInfo
import cn.wildfirechat.model.UnreadCount
import cn.wildfirechat.model.UserInfo
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.android.sdk.extension.toTmmConversation
import com.dorvolor.im.android.sdk.extension.toTmmMessage
import com.dorvolor.im.android.sdk.message.AckReadMessageContent
import com.dorvolor.im.sdk.message.TmmConversation
import app.chat.model.TmmMessage
import app.conversation.ConversationItem
import chat.client.callback.SendCallback
import chat.client.callback.ResultCallback

object StChatManager {

    /**
     * ChatManager.Instance() is first called on first use, not when this object is loaded. Every
     * accessor below goes through value.
     */
    private val chatManager: Lazy<ChatManager> = lazy { ChatManager.Instance() }
    private val sendMessageListener = SendMessageListener()

    fun getClientId(): String = chatManager.value.clientId

    fun connect(uid: String, token: String) {
        chatManager.value.e0(uid, token)
    }

    fun noop() {
    }

    fun getUnreadCount(): UnreadCount {
        return chatManager.value.z0(
            StConversationManager.conversationTypes,
            StConversationManager.lineTypes
        )
    }

    /**
     * A null result from n0 reports false. isConversationTop below follows the same rule.
     */
    fun isConversationSilent(type: Conversation.ConversationType, uid: String): Boolean {
        return chatManager.value.n0(
            Conversation(type, uid)
        )?.isSilent ?: false
    }

    fun isConversationTop(type: Conversation.ConversationType, uid: String): Boolean {
        return chatManager.value.n0(
            Conversation(type, uid)
        )?.isTop ?: false
    }

    fun deleteConversation(conversation: Conversation) {
        chatManager.value.d0(conversation)
    }

    fun deleteConversation(conversation: TmmConversation) {
        deleteConversation(conversation.conversation)
    }

    suspend fun clearConversation(conversationType: Conversation.ConversationType, uuid: String) {
        val conversation = Conversation(conversationType, uuid)
        deleteConversation(conversation)
        chatManager.value.O1(conversation, true)
    }

    suspend fun clearConversation(tmmConversation: TmmConversation) {
        deleteConversation(tmmConversation)
        chatManager.value.O1(tmmConversation.conversation, true)
    }

    suspend fun removeConversation(target: String, conversationType: Conversation.ConversationType) {
        chatManager.value.b0(Conversation(conversationType, target))
    }

    suspend fun setConversationMuted(conversationType: Conversation.ConversationType, target: String, isMute: Boolean) {
        chatManager.value.n2(newConversation(target, conversationType.value), isMute)
    }

    suspend fun setConversationPinned(isTop: Boolean, conversationType: Conversation.ConversationType, target: String) {
        chatManager.value.m2(Conversation(conversationType, target), isTop)
    }

    suspend fun setTmmConversationPinned(isTop: Boolean, tmmConversation: TmmConversation) {
        chatManager.value.m2(tmmConversation.conversation, isTop)
    }

    fun resetConnection() {
        chatManager.value.j0(true, false)
    }

    fun isFriend(uid: String): Boolean = chatManager.value.L0(uid)

    fun getDisplayNameOr(target: String, ext: String): String {
        var displayName = chatManager.value.getUserInfo(target, false).friendAlias
        // ext is returned only when the friend alias is null or empty. Otherwise the result of C0
        // is returned, not the alias itself.
        if (displayName.isNullOrEmpty()) {
            displayName = ext
        } else {
            displayName = chatManager.value.C0(target)
        }
        return displayName
    }

    fun getUserInfo(uid: String, refresh: Boolean = false): UserInfo {
        return chatManager.value.getUserInfo(uid, refresh)
    }

    /**
     * Only a NullGroupInfo result gives false, so a null result from p0 also gives true.
     */
    fun hasGroup(uid: String): Boolean = chatManager.value.p0(uid, false) !is NullGroupInfo

    fun setFriendAlias(uid: String, alias: String) {
        chatManager.value.q2(uid, alias, null)
    }

    fun updateDisplayName(name: String, callback: (Boolean)->Unit) {
        val entries = ArrayList<ModifyMyInfoEntry>()
        entries.add(ModifyMyInfoEntry(ModifyMyInfoType.Modify_DisplayName, name))
        // The error code is dropped, so callers only learn success or failure. updatePortrait and
        // setBlacklist do the same.
        chatManager.value.u1(entries, object : ResultCallback {
            override fun onSuccess() {
                callback(true)
            }
            override fun onFail(errorCode: Int) {
                callback(false)
            }
        })
    }

    fun updatePortrait(url: String, callback: (Boolean)->Unit) {
        val entries = ArrayList<ModifyMyInfoEntry>()
        entries.add(ModifyMyInfoEntry(ModifyMyInfoType.Modify_Portrait, url))
        chatManager.value.u1(entries, object : ResultCallback {
            override fun onSuccess() {
                callback(true)
            }
            override fun onFail(errorCode: Int) {
                callback(false)
            }
        })
    }

    fun sendReadReceipt(toUid: String, messageUid: Long) {
        val message = Message()
        message.g = singleConversation(toUid)
        message.j = AckReadMessageContent(messageUid)
        message.h = chatManager.value.D0()
        chatManager.value.j2(message, false, false, null)
    }

    fun deleteMessages(message: List<TmmMessage>) {
        // Each message is passed on its own, and an empty list does nothing.
        message.forEach { tmmMessage ->
            chatManager.value.i0(tmmMessage.message, true)
        }
    }

    fun sendMessage(message: Message, block: ((SendMessageListener)->Unit)?) {
        if (block != null) {
            // block runs before i2, so whatever it sets on the listener is in place before any
            // callback can reach it. The listener is the one shared instance held by this object,
            // not a new one per send.
            val sl = sendMessageListener
            block(sendMessageListener)
            chatManager.value.i2(message, object : SendCallback {
                override fun onFail(errorCode: Int) {
                    sl.notifyError(errorCode, message.toTmmMessage())
                }

                override fun onProgress(progress: Long, total: Long) {
                    sl.onIgnoredProgress(progress, total)
                }

                override fun onResponse(responseText: String?) {
                    sl.onIgnoredString(responseText)
                }

                // The stored message is looked up by messageUid first, then via t0 with message.f.
                // If both give null, onSuccess on the listener is never invoked.
                override fun onSuccess(messageUid: Long, timestamp: Long) {
                    val sentMessage = chatManager.value.u0(messageUid)
                        ?: chatManager.value.t0(message.f)
                    sentMessage?.let {
                        sl.onSuccess.invoke(it.toTmmMessage())
                    }
                }

                override fun onPrepare(fileSize: Long, timeInSecond: Long) {
                    sl.notifyPrepare(fileSize, timeInSecond)
                }

            })
        } else {
            // With no block, i2 gets a null callback and no listener hears about this send.
            chatManager.value.i2(message, null)
        }
    }

    fun updateMessageContent(messageId: Long, newMsgContent: MessageContent) {
        chatManager.value.t2(messageId, newMsgContent, true)
    }

    fun newConversation(uid: String, conversationType: Int, line: Int = 0): Conversation {
        // line defaults to 0. The int type is mapped through ConversationType.type.
        return Conversation(Conversation.ConversationType.type(conversationType), uid, line)
    }

    fun singleConversation(uid: String, line: Int = 0): Conversation {
        return Conversation(Conversation.ConversationType.Single, uid, line)
    }

    fun groupConversation(groupId: String): Conversation {
        return Conversation(Conversation.ConversationType.Group, groupId, 0)
    }

    fun isServiceAccount(uid: String): Boolean {
        // Either fixed uid or a user type of 100 counts. If the first uid matches, the user lookup
        // is skipped.
        return uid == "dorvolor-w2dyo" || chatManager.value.getUserInfo(uid, false).type == 100 || uid == "DORVOLOR"
    }


    fun isSystemAccount(uid: String): Boolean {
        // A user type of 110 or the fixed uid counts.
        return chatManager.value.getUserInfo(uid, false).type == 110 || uid == "TMMTMMER"
    }

    fun getTmmConversation(conversation: Conversation) : TmmConversation? {
        return chatManager.value.n0(conversation)?.toTmmConversation()
    }

    fun getChatManager() : ChatManager {
        return chatManager.value
    }

    fun setBlacklist(uid: String, status: Boolean, callback: ((Boolean) -> Unit)?) {
        // With a null callback the outcome is not reported at all.
        chatManager.value.l2(uid, status, object : ResultCallback {
            override fun onSuccess() {
                callback?.invoke(true)
            }

            override fun onFail(errorCode: Int) {
                callback?.invoke(false)
            }
        })
    }

    fun searchMessages(type: Conversation.ConversationType, uid: String, keyword: String): List<ConversationItem> {
        val conversation = Conversation(type, uid)
        val messages = chatManager.value.searchMessage(conversation, keyword)
        // Title, id and portrait come from the user whose uid is in message.h. A null portrait
        // becomes an empty string.
        return messages.map { message ->
            val userInfo = ChatManager.Instance().getUserInfo(message.h, false)
            ConversationItem(
                id = userInfo.uid,
                title = ChatManager.Instance().getUserDisplayName(userInfo),
                subtitle = userInfo.portrait ?: "",
                body = message.digest(),
                timestamp = message.n,
                conversation = conversation,
                messageUid = message.f
            )
        }.toList()
    }

    /**
     * 搜索会话和好友
     *
     * @param keyword 搜索关键字
     * @return 按标题去重后的搜索结果列表
     */
    fun searchConversations(keyword: String): List<ConversationItem> {
        val conversationItems = mutableListOf<ConversationItem>()
        val manager = ChatManager.Instance()
        val results = chatManager.value.d2(
            keyword,
            mutableListOf(
                Conversation.ConversationType.Single,
                Conversation.ConversationType.Group
            ),
            mutableListOf(0),
        )
        results.forEach { result ->
            if (result.conversation.type == Conversation.ConversationType.Group) {
                // A null group info gives an empty title and portrait rather than skipping the
                // result. Like the single-chat items below, these carry an empty body and a
                // timestamp of 0.
                val groupInfo = ChatManager.Instance().p0(result.conversation.target, false)
                conversationItems.add(
                    ConversationItem(
                        conversationType = result.conversation.type.ordinal,
                        id = result.conversation.target,
                        title = groupInfo?.name ?: "",
                        subtitle = groupInfo?.portrait ?: "",
                        body = "",
                        timestamp = 0,
                        conversation = result.conversation
                    )
                )
            } else {
                val userInfo = manager.getUserInfo(result.conversation.target, false)
                conversationItems.add(
                    ConversationItem(
                        conversationType = result.conversation.type.ordinal,
                        id = result.conversation.target,
                        title = manager.getUserDisplayName(userInfo),
                        subtitle = userInfo?.portrait ?: "",
                        body = "",
                        timestamp = 0,
                        conversation = result.conversation
                    )
                )
            }
        }
        // Friend matches are appended after the conversation matches, so a friend is kept only
        // when no earlier item already has its title.
        val friends = chatManager.value.searchFriends(keyword)
        friends.forEach { userInfo ->
            conversationItems.add(
                ConversationItem(
                    id = userInfo.uid,
                    title = manager.getUserDisplayName(userInfo),
                    subtitle = userInfo.portrait,
                    body = "",
                    timestamp = 0,
                    conversation = Conversation(Conversation.ConversationType.Single, userInfo.uid),
                    isContact = true
                )
            )
        }
        // distinctBy keeps the first item for each title, so conversation results, added earlier,
        // win over friend results with the same title. Two different users with the same display
        // name also collapse into one entry.
        return conversationItems.distinctBy{ it.title }.toList()
    }
}
