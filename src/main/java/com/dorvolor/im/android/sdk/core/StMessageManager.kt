/*
 * Ties one ChatMessageListener to a screen's lifecycle. The same instance is registered with eight
 * kinds of ChatManager listener on onCreate and removed from all of them on onDestroy, when its
 * callbacks are dropped too. The inherited ChatMessageListener code handles the events; this class
 * adds the unread count report and the setters that route the screen's callbacks into it. The
 * companion holds process-wide state that other code shares: the open conversation, and helpers
 * that wipe a conversation.
 */
package com.dorvolor.im.android.sdk.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.chat.listener.ChatMessageListener
import app.chat.model.TmmMessage
import cn.wildfirechat.message.Message
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.sdk.message.TmmConversation

/**
 * The chat screen's message listener: listens to the client between the lifecycle's onCreate and
 * onDestroy and hands the events to the screen's callbacks. The open conversation is kept in the
 * companion, so listeners elsewhere can tell whether a message belongs to it.
 */
class StMessageManager(lifecycle: Lifecycle) : ChatMessageListener(), DefaultLifecycleObserver {

    private var unreadCountListener: ((Int) -> Unit)? = null

    init {
        // An observer added after the lifecycle is already created still gets onCreate, because
        // Lifecycle replays the missed events to new observers.
        lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val manager = ChatManager.Instance()
        manager.addOnReceiveMessageListener(this)
        manager.addSendMessageListener(this)
        manager.addRecallMessageListener(this)
        manager.addDeleteMessageListener(this)
        manager.addMessageUpdateListener(this)
        manager.addClearMessageListener(this)
        manager.addUserInfoUpdateListener(this)
        manager.addFriendUpdateListener(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        val manager = ChatManager.Instance()
        // Each add in onCreate needs a matching remove here, or ChatManager keeps delivering
        // events to this listener.
        manager.removeOnReceiveMessageListener(this)
        manager.removeSendMessageListener(this)
        manager.removeRecallMessageListener(this)
        manager.removeDeleteMessageListener(this)
        manager.removeMessageUpdateListener(this)
        manager.removeClearMessageListener(this)
        manager.removeUserInfoUpdateListener(this)
        manager.removeFriendUpdateListener(this)
        clearCallbacks()
        // Without a listener, a late onReceiveMessage reports nothing.
        unreadCountListener = null
    }

    /**
     * After the messages are handled, the total unread count is reported.
     */
    override fun onReceiveMessage(messages: List<Message>?, hasMore: Boolean) {
        // Runs after super, so the count is read once the batch is handled; it is fetched fresh
        // each time rather than derived from the batch.
        super.onReceiveMessage(messages, hasMore)
        unreadCountListener?.invoke(StChatManager.getUnreadCount().unread)
    }

    fun setOnMessageSendListener(listener: ((SendMessageListener) -> Unit)?) {
        setSendListener(listener)
    }

    /**
     * Runs when user or friend information changes.
     */
    fun setOnConversationChangeListener(listener: () -> Unit) {
        setRefreshCallback(listener)
    }

    /**
     * Runs with a message whose content was replaced by a recall.
     */
    fun setOnPortraitChangeListener(listener: (TmmMessage?) -> Unit) {
        setRecallCallback(listener)
    }

    fun setOnMessageDeleteListener(listener: (TmmMessage) -> Unit) {
        setDeleteCallback(listener)
    }

    fun setOnUnreadCountChangeListener(listener: (Int) -> Unit) {
        // Only one unread listener is kept; setting another replaces it.
        unreadCountListener = listener
    }

    companion object {
        /**
         * The conversation of the open chat screen, null when none is open.
         */
        var currentConversation: Conversation? = null
            private set

        /**
         * The only writer of currentConversation; it unwraps a TmmConversation, and passing null
         * marks that no chat screen is open.
         */
        fun setCurrentConversation(conversation: TmmConversation?) {
            currentConversation = conversation?.conversation
        }

        /**
         * Clears the chat with this user: its messages and its unread count.
         */
        fun clearSingleUnread(uid: String) {
            clear(StChatManager.singleConversation(uid))
        }

        fun clearGroupUnread(groupId: String) {
            clear(StChatManager.groupConversation(groupId))
        }

        private fun clear(conversation: Conversation) {
            val manager = ChatManager.Instance()
            manager.clearMessages(conversation)
            manager.clearUnreadStatus(conversation)
        }
    }
}
