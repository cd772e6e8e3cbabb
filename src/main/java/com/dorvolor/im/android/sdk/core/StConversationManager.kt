/*
 * Wraps the library's ChatManager to list conversations and load messages as TmmConversation and
 * TmmMessage values. getConversations queries single and group chats on line type 0 and falls back
 * to a disk cache when the live list is empty. getMessages turns the library's callback into a
 * suspend call: it creates a CompletableDeferred, and GetMessagesCallback completes it. Before
 * converting each page, GetMessagesCallback sends read receipts and updates the status of outgoing
 * messages in single chats.
 */
package com.dorvolor.im.android.sdk.core

import android.text.TextUtils
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.core.MessageDirection
import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.extension.toTmmConversation
import com.dorvolor.im.android.sdk.extension.toTmmMessage
import com.dorvolor.im.android.sdk.message.StMediaMessageContent
import com.dorvolor.im.sdk.message.TmmConversation
import app.chat.model.TmmMessage
import cn.wildfirechat.remote.GetMessageCallback
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.CacheDiskStaticUtils
import kotlinx.coroutines.CompletableDeferred

/**
 * 会话管理器
 *
 * 负责管理会话列表、获取会话信息等功能
 */
object StConversationManager {

    /**
     * Returns the object itself, so instance and StConversationManager share the same state.
     */
    val instance: StConversationManager get() = this
    /**
     * 会话类型列表
     */
    private val chatTypes: List<Conversation.ConversationType> =
        listOf(
            Conversation.ConversationType.Single,
            Conversation.ConversationType.Group
        )

    /**
     * 会话线路类型列表
     */
    val lineTypes: List<Int> = listOf(0)

    /**
     * 获取支持的会话类型列表
     * @return 会话类型列表
     */
    fun getConversationTypes(): List<Conversation.ConversationType> {
        // Holds only Single and Group, and getConversations uses this list as its default filter.
        return chatTypes
    }

    /**
     * ChatManager实例
     */
    val mChatManager: ChatManager by lazy { ChatManager.Instance() }

    /**
     * 获取群聊会话类型
     * @return 群聊会话类型
     */
    fun getGroupType(): Conversation.ConversationType {
        return Conversation.ConversationType.Group
    }

    /**
     * 获取群聊会话类型的序号
     * @return 群聊会话类型的序号
     */
    fun getGroupTypeOrdinal(): Int {
        // The ordinal follows the declaration order of the library enum, so stored ordinals change
        // meaning if that order changes.
        return Conversation.ConversationType.Group.ordinal
    }

    /**
     * 获取单聊会话类型
     * @return 单聊会话类型
     */
    fun getSingleType(): Conversation.ConversationType {
        return Conversation.ConversationType.Single
    }

    /**
     * 获取单聊会话类型的序号
     * @return 单聊会话类型的序号
     */
    fun getSingleTypeOrdinal(): Int {
        return Conversation.ConversationType.Single.ordinal
    }

    /**
     * 判断会话是否是单聊
     * @return 是否是单聊
     */
    fun Conversation.isSingle(): Boolean {
        return this.type == Conversation.ConversationType.Single
    }

    /**
     * 获取会话列表
     * @param conversationTypes 要查询的会话类型，默认为所有支持的类型
     * @return 会话列表
     */
    fun getConversations(vararg conversationTypes: Conversation.ConversationType = chatTypes.toTypedArray()): List<TmmConversation> {
        val conversationInfoList = mChatManager.getConversationList(conversationTypes.toList(), lineTypes)
        val conversationList = conversationInfoList.map { it.toTmmConversation() }.toList()
        if (conversationList.isEmpty()) {
            // When nothing comes back live, the value stored under the key conversation_list is
            // read as a JSON list of TmmConversation. If that value is empty as well, the empty
            // live list is returned.
            val cacheJson = CacheDiskStaticUtils.getString("conversation_list")
            if (!TextUtils.isEmpty(cacheJson)){
                return GsonUtils.fromJson(cacheJson, GsonUtils.getListType(TmmConversation::class.java))

            }
            return conversationList
        } else {
            return conversationList
        }
    }

    /**
     * 判断消息是否是收到的消息
     * @return 是否是收到的消息
     */
    fun Message.isReceive(): Boolean {
        return this.direction == MessageDirection.Receive
    }

    /**
     * 获取指定ID的消息
     * @param messageId 消息ID
     * @return 消息对象
     */
    fun getMessage(messageId: Long): TmmMessage
    {
        val message = mChatManager.getMessage(messageId)
        // 返回
        return message.toTmmMessage()
    }

    /**
     * 获取指定会话的消息列表
     * @param conversation 目标会话
     * @param messageId 起始消息ID
     * @param before 是否获取之前的消息
     * @param count 获取消息的数量
     * @param withUser 消息发送者
     * @return 消息列表
     */
    suspend fun getMessages(
        conversation: TmmConversation,
        messageId: Long,
        before: Boolean = true,
        count: Int = 20,
        withUser: String = ""
    ): List<TmmMessage> {
        // Bridges the callback API into this suspend function. Both onSuccess and onFail complete
        // the deferred, so await returns a list and never throws from this callback.
        val deferred = kotlinx.coroutines.CompletableDeferred<List<TmmMessage>>()

        // 使用带回调的方法获取消息列表
        mChatManager.getMessages(conversation.conversation, messageId, before, count, withUser, GetMessagesCallback
            (deferred, conversation))
        // 等待回调完成并返回结果
        val result = deferred.await()
        
        // 过滤掉类型为 90 的消息
        return result.filter { it.messageType != 90 }.toList()
    }
    
    /**
     * 消息获取回调实现类
     */
    private class GetMessagesCallback(
        private val deferred: CompletableDeferred<List<TmmMessage>>,
        private val conversation: TmmConversation
    ) : GetMessageCallback {
        /**
         * The hasMore flag is not passed on. A null or empty page completes with an empty list.
         */
        override fun onSuccess(messages: List<Message>?, hasMore: Boolean) {
            if (messages.isNullOrEmpty()) {
                deferred.complete(ArrayList())
                return
            }
            // Finds the read outgoing message with the largest serverTime in this page, or null if
            // there is none. Later steps compare against its serverTime.
            val lasMaxMessage = messages.filter { it.status == MessageStatus.Readed && !it.isReceive() }
                .maxByOrNull { it.serverTime }
            val tmmMessages = mutableListOf<TmmMessage>()
            messages.forEach { message ->
                if (conversation.conversation.isSingle()) {
                    // Only received messages still marked Unread get a read receipt. It is
                    // addressed to the sender.
                    if (message.status == MessageStatus.Unread && message.isReceive()) {
                        // When the content is a StMediaMessageContent, the content is cast to
                        // StMediaMessageContent. The attachment's localMessageId is then used if
                        // an attachment exists, and m otherwise.
                        val messageId = if (message.content is StMediaMessageContent) {
                            val attachment = (message.content as StMediaMessageContent).attachment
                            if (attachment != null) attachment.localMessageId!! else message.messageUid
                        } else {
                            message.messageUid
                    }
                        StChatManager.sendReadReceipt(message.sender, messageId)

                    }
                    // Marks an outgoing Sent message as read when it is no later than the newest
                    // read outgoing message. For example, with a read message at serverTime 500, a
                    // sent one at 400 becomes Readed and one at 600 stays Sent.
                    if (lasMaxMessage != null && lasMaxMessage.serverTime >= message.serverTime && lasMaxMessage.status == MessageStatus.Readed &&message.status == MessageStatus.Sent && !message.isReceive()) {
                        message.status = MessageStatus.Readed
                    }
                }
                // Conversion runs after any status change, and messages keep their library order.
                tmmMessages.add(message.toTmmMessage())
            }
            deferred.complete(tmmMessages.toList())
        }

        override fun onFail(errorCode: Int) {
            // A failure gives the same empty list as an empty page, so callers cannot tell the two
            // apart.
            deferred.complete(ArrayList())
        }
    }
}
