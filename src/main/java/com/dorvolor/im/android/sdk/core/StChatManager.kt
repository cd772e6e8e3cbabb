/*
 * Wraps one lazily created wildfirechat ChatManager and turns uids, conversation types and app
 * models into its calls. Most methods build a Conversation key from a type and a target, delegate
 * to the manager, and turn the results into TmmConversation, TmmMessage or ConversationItem
 * values. GeneralCallback outcomes become plain Boolean callbacks, and error codes are dropped.
 * The lazy manager is the only state all members share, and reading it from any member creates it
 * on first use. The clearConversation overloads clear the unread status before removing the
 * conversation.
 */
package com.dorvolor.im.android.sdk.core

import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.ConversationInfo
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
import cn.wildfirechat.remote.GeneralCallback
import cn.wildfirechat.remote.SendMessageCallback

object StChatManager {

    @JvmField
    val instance: StChatManager = this

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still get one
     * ChatManager.Instance() result, and later reads reuse it.
     */
    private val chatManager: Lazy<ChatManager> = lazy { ChatManager.Instance() }

    /**
     * Read through on every access, never cached here.
     */
    val clientId: String get() = chatManager.value.clientId

    fun connect(uid: String, token: String) {
        chatManager.value.connect(uid, token)
    }

    /**
     * Empty body, and it does not touch chatManager, so calling it does not create the manager.
     */
    fun noop() {
    }

    /**
     * Counts only the conversation types and lines that StConversationManager supplies, so
     * conversations of other types or lines are left out of the total.
     */
    fun getUnreadCount(): UnreadCount {
        return chatManager.value.getUnreadCountEx(
            StConversationManager.getConversationTypes(),
            StConversationManager.lineTypes
        )
    }

    /**
     * A missing conversation (null from getConversation) reads as not silent.
     */
    fun isConversationSilent(type: Conversation.ConversationType, uid: String): Boolean {
        return chatManager.value.getConversation(
            Conversation(type, uid)
        )?.isSilent ?: false
    }

    /**
     * As with silence, a null conversation reads as not pinned.
     */
    fun isConversationTop(type: Conversation.ConversationType, uid: String): Boolean {
        return chatManager.value.getConversation(
            Conversation(type, uid)
        )?.isTop ?: false
    }

    /**
     * Only the unread status is cleared here, and this method does not remove anything.
     */
    fun deleteConversation(conversation: Conversation) {
        chatManager.value.clearUnreadStatus(conversation)
    }

    fun deleteConversation(conversation: TmmConversation) {
        deleteConversation(conversation.conversation)
    }

    /**
     * Unread status is cleared first, and removeConversation is then called with true as its
     * second argument.
     */
    suspend fun clearConversation(conversationType: Conversation.ConversationType, uuid: String) {
        val conversation = Conversation(conversationType, uuid)
        deleteConversation(conversation)
        chatManager.value.removeConversation(conversation, true)
    }

    suspend fun clearConversation(tmmConversation: TmmConversation) {
        deleteConversation(tmmConversation)
        chatManager.value.removeConversation(tmmConversation.conversation, true)
    }

    /**
     * Calls only clearMessages for the conversation built from the type and target.
     */
    suspend fun removeConversation(target: String, conversationType: Conversation.ConversationType) {
        chatManager.value.clearMessages(Conversation(conversationType, target))
    }

    suspend fun setConversationMuted(conversationType: Conversation.ConversationType, target: String, isMute: Boolean) {
        // Builds the key through newConversation from the type's int value, so the line is 0,
        // unlike the Conversation(type, target) constructor used by the pin setters.
        chatManager.value.setConversationSilent(newConversation(target, conversationType.value), isMute)
    }

    suspend fun setConversationPinned(isTop: Boolean, conversationType: Conversation.ConversationType, target: String) {
        chatManager.value.setConversationTop(Conversation(conversationType, target), isTop)
    }

    suspend fun setTmmConversationPinned(isTop: Boolean, tmmConversation: TmmConversation) {
        chatManager.value.setConversationTop(tmmConversation.conversation, isTop)
    }

    fun resetConnection() {
        chatManager.value.disconnect(true, false)
    }

    fun isFriend(uid: String): Boolean = chatManager.value.isMyFriend(uid)

    /**
     * If the friend alias is null or empty, ext is returned, for example ("u1", "Guest") with no
     * alias gives "Guest". If an alias exists, the manager's display name for target is returned
     * instead of the alias text.
     */
    fun getDisplayNameOr(target: String, ext: String): String {
        var displayName = chatManager.value.getUserInfo(target, false).friendAlias
        if (displayName.isNullOrEmpty()) {
            displayName = ext
        } else {
            displayName = chatManager.value.getUserDisplayName(target)
        }
        return displayName
    }

    fun getUserInfo(uid: String, refresh: Boolean = false): UserInfo {
        return chatManager.value.getUserInfo(uid, refresh)
    }

    /**
     * True unless the lookup returns a NullGroupInfo; a null result would also count as true,
     * because null !is NullGroupInfo.
     */
    fun hasGroup(uid: String): Boolean = chatManager.value.getGroupInfo(uid, false) !is NullGroupInfo

    fun setFriendAlias(uid: String, alias: String) {
        chatManager.value.setFriendAlias(uid, alias, null)
    }

    fun updateDisplayName(name: String, callback: (Boolean)->Unit) {
        // A one-entry list changes only the display name, and onFail drops errorCode, so the
        // caller sees just false.
        val entries = ArrayList<ModifyMyInfoEntry>()
        entries.add(ModifyMyInfoEntry(ModifyMyInfoType.Modify_DisplayName, name))
        chatManager.value.modifyMyInfo(entries, object : GeneralCallback {
            override fun onSuccess() {
                callback(true)
            }
            override fun onFail(errorCode: Int) {
                callback(false)
            }
        })
    }

    fun updatePortrait(url: String, callback: (Boolean)->Unit) {
        // Same flow as updateDisplayName, with the portrait url stored as given.
        val entries = ArrayList<ModifyMyInfoEntry>()
        entries.add(ModifyMyInfoEntry(ModifyMyInfoType.Modify_Portrait, url))
        chatManager.value.modifyMyInfo(entries, object : GeneralCallback {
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
        message.conversation = singleConversation(toUid)
        message.content = AckReadMessageContent(messageUid)
        message.sender = chatManager.value.userId
        chatManager.value.sendMessage(message, false, false, null)
    }

    fun deleteMessages(message: List<TmmMessage>) {
        // Deletes one message at a time in list order, passing true each time; an empty list makes
        // no calls.
        message.forEach { tmmMessage ->
            chatManager.value.deleteMessage(tmmMessage.message, true)
        }
    }

    fun sendMessage(message: Message, block: ((SendMessageListener)->Unit)?) {
        if (block != null) {
            // block runs before sendMessage, so whatever it sets on the listener is in place before any
            // callback can reach it. Each send gets a new listener of its own, not the one
            // instance held by this object.
            val sl = SendMessageListener()
            block(sl)
            chatManager.value.sendMessage(message, object : SendMessageCallback {
                override fun onFail(errorCode: Int) {
                    // The error reports the message object that was passed in, converted as it is,
                    // not one looked up from storage.
                    sl.notifyError(errorCode, message.toTmmMessage())
                }

                override fun onProgress(progress: Long, total: Long) {
                    // Progress and the media-upload response text both go to the listener's
                    // onIgnored handlers rather than to a dedicated handler.
                    sl.onIgnoredProgress(progress, total)
                }

                override fun onMediaUpload(responseText: String) {
                    sl.onIgnoredString(responseText)
                }

                // The stored message is looked up by messageUid first, then by message.messageId.
                // If both give null, onSuccess on the listener is never invoked.
                override fun onSuccess(messageUid: Long, timestamp: Long) {
                    val sentMessage = chatManager.value.getMessageByUid(messageUid)
                        ?: chatManager.value.getMessage(message.messageId)
                    sentMessage?.let {
                        sl.onSuccess.invoke(it.toTmmMessage())
                    }
                }

                override fun onPrepare(fileSize: Long, timeInSecond: Long) {
                    sl.notifyPrepare(fileSize, timeInSecond)
                }

            })
        } else {
            // With no block, sendMessage gets a null callback and no listener hears about this send.
            chatManager.value.sendMessage(message, null)
        }
    }

    fun updateMessageContent(messageId: Long, newMsgContent: MessageContent) {
        // Rewrites the stored content of messageId, passing true as the third argument.
        chatManager.value.updateMessage(messageId, newMsgContent, true)
    }

    fun newConversation(uid: String, conversationType: Int, line: Int = 0): Conversation {
        return Conversation(Conversation.ConversationType.type(conversationType), uid, line)
    }

    fun singleConversation(uid: String, line: Int = 0): Conversation {
        return Conversation(Conversation.ConversationType.Single, uid, line)
    }

    fun groupConversation(groupId: String): Conversation {
        return Conversation(Conversation.ConversationType.Group, groupId, 0)
    }

    fun isServiceAccount(uid: String): Boolean {
        // True for either of two fixed uids, or when the user's type field equals 100. The first
        // uid check short-circuits the user lookup, while the last one runs only after the lookup.
        return uid == "dorvolor-w2dyo" || chatManager.value.getUserInfo(uid, false).type == 100 || uid == "DORVOLOR"
    }


    /**
     * Nothing can be typed to a system account: it only posts.
     */
    fun isInputDisabled(uid: String): Boolean = isSystemAccount(uid)

    /**
     * A service account takes messages but offers no chat menu.
     */
    fun isMenuDisabled(uid: String): Boolean = isServiceAccount(uid)

    fun isSystemAccount(uid: String): Boolean {
        // The user lookup runs before the fixed-uid comparison, so every call queries user info.
        return chatManager.value.getUserInfo(uid, false).type == 110 || uid == "TMMTMMER"
    }

    /**
     * The chat with this user as the client holds it (empty when there is none yet).
     */
    fun getConversationInfo(uid: String): ConversationInfo = chatManager.value.getConversation(singleConversation(uid))

    fun getTmmConversation(conversation: Conversation) : TmmConversation? {
        // Null when the manager has no conversation for this key, otherwise the converted
        // TmmConversation.
        return chatManager.value.getConversation(conversation)?.toTmmConversation()
    }

    fun getChatManager() : ChatManager {
        // Gives callers the raw manager and creates it on first call.
        return chatManager.value
    }

    fun setBlacklist(uid: String, status: Boolean, callback: ((Boolean) -> Unit)?) {
        // A null callback makes both outcomes silent, and the error code is never passed on.
        chatManager.value.setBlackList(uid, status, object : GeneralCallback {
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
        // Title, id and portrait come from the user whose uid is in message.sender. A null
        // portrait becomes an empty string.
        return messages.map { message ->
            val userInfo = ChatManager.Instance().getUserInfo(message.sender, false)
            // The group flag follows the searched conversation's type, the time is the message's
            // serverTime, and messageId is kept so the item can point back to the exact message.
            ConversationItem(
                conversation.type == Conversation.ConversationType.Group, false,
                conversation.type.ordinal,
                userInfo.uid,
                ChatManager.Instance().getUserDisplayName(userInfo),
                userInfo.portrait ?: "",
                message.digest(),
                message.serverTime,
                conversation,
                message.messageId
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
        val results = chatManager.value.searchConversation(
            keyword,
            mutableListOf(
                Conversation.ConversationType.Single,
                Conversation.ConversationType.Group
            ),
            mutableListOf(0),
        )
        results.forEach { result ->
            if (result.conversation.type == Conversation.ConversationType.Group) {
                // Group items take name and portrait from the group info, with empty strings when
                // missing. The digest is empty, the time is 0 and messageId is null.
                val groupInfo = ChatManager.Instance().getGroupInfo(result.conversation.target, false)
                conversationItems.add(
                    ConversationItem(
                        true, false,
                        result.conversation.type.ordinal,
                        result.conversation.target,
                        groupInfo?.name ?: "",
                        groupInfo?.portrait ?: "",
                        "",
                        0,
                        result.conversation,
                        null
                    )
                )
            } else {
                // Single-chat items use the user's display name, and a null portrait becomes an
                // empty string.
                val userInfo = manager.getUserInfo(result.conversation.target, false)
                conversationItems.add(
                    ConversationItem(
                        false, false,
                        result.conversation.type.ordinal,
                        result.conversation.target,
                        manager.getUserDisplayName(userInfo),
                        userInfo?.portrait ?: "",
                        "",
                        0,
                        result.conversation,
                        null
                    )
                )
            }
        }
        // Friend matches are appended after all conversation matches, with a single-chat key built
        // from each friend's uid.
        val friends = chatManager.value.searchFriends(keyword)
        friends.forEach { userInfo ->
            conversationItems.add(
                ConversationItem(
                    false, false,
                    Conversation.ConversationType.Single.ordinal,
                    userInfo.uid,
                    manager.getUserDisplayName(userInfo),
                    userInfo.portrait,
                    "",
                    0,
                    Conversation(Conversation.ConversationType.Single, userInfo.uid),
                    null
                )
            )
        }
        // distinctBy keeps the first item for each name, so a conversation hit beats a friend hit
        // with the same title. For example, a chat titled "Ann" and a friend "Ann" give one item,
        // the chat. Two different users sharing a name also collapse into one.
        return conversationItems.distinctBy{ it.name }.toList()
    }
}
