/*
 * Receives chat SDK callbacks for incoming, sent, recalled, deleted and updated messages, and for
 * friend and user-info changes. It forwards them either to optional lambdas or to one shared
 * SendMessageListener. Most message traffic is filtered against
 * StMessageManager.currentConversation, so only the open conversation reaches the send listener
 * and the subclass hooks. Callers register lambdas through the setters. clearCallbacks resets them
 * to null, so later events reach no lambda. Subclasses override onMessagePersisted and
 * onMessageSaved to react to each stored incoming message of the open conversation.
 */
package app.chat.listener

import app.chat.model.TmmMessage
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.core.MessageDirection
import cn.wildfirechat.message.core.PersistFlag
import cn.wildfirechat.message.notification.GroupNotificationMessageContent
import cn.wildfirechat.message.notification.RecallMessageContent
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.UserInfo
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StMessageManager
import com.dorvolor.im.android.sdk.extension.toTmmMessage
import com.dorvolor.im.android.sdk.message.ReceiveMoneyMessageContent
import com.dorvolor.im.android.sdk.notify.StNotificationManager
import cn.wildfirechat.remote.OnClearMessageListener
import cn.wildfirechat.remote.OnDeleteMessageListener
import cn.wildfirechat.remote.OnFriendUpdateListener
import cn.wildfirechat.remote.OnMessageUpdateListener
import cn.wildfirechat.remote.OnRecallMessageListener
import cn.wildfirechat.remote.OnReceiveMessageListener
import cn.wildfirechat.remote.OnSendMessageListener
import cn.wildfirechat.remote.OnUserInfoUpdateListener
import timber.log.Timber

/**
 * 消息监听器：处理接收、发送、撤回、删除等消息回调。
 */
open class ChatMessageListener : OnReceiveMessageListener, OnSendMessageListener, OnRecallMessageListener, OnDeleteMessageListener, OnMessageUpdateListener, OnClearMessageListener, OnFriendUpdateListener,
	OnUserInfoUpdateListener {
	/**
	 * Invoked both for recall notices arriving in onReceiveMessage and from onRecallMessage; it
	 * receives null when the SDK passes a null message.
	 */
	private var recallCallback: ((TmmMessage?) -> Unit)? = null
	private var deleteCallback: ((TmmMessage) -> Unit)? = null
	/**
	 * Only read by onClearMessage.
	 */
	private var conversationCallback: ((Conversation?) -> Unit)? = null
	private var refreshCallback: (() -> Unit)? = null
	private var sendListenerCallback: ((SendMessageListener) -> Unit)? = null
	/**
	 * A single instance for the listener's lifetime: every prepare, receive and update event goes
	 * to it, and setSendListener hands out this same object.
	 */
	private val sendMessageListener = SendMessageListener()
	/**
	 * Friend requests are ignored; only onFriendListUpdate triggers the refresh lambda.
	 */
	override fun onFriendRequestUpdate() {
	}
	
	/**
	 * 接收消息回调
	 */
	override fun onReceiveMessage(messages: List<Message>?, hasMore: Boolean) {
		// A null batch is ignored, and hasMore is never consulted, so each call handles only the
		// messages it is given.
		if (messages != null) {
			for (message in messages) {
				// 收到转账消息
				if (message.content is ReceiveMoneyMessageContent) {
					// Money-receipt content is dropped before any logging or callback.
					continue
				}
				// Type 90 is also skipped in onMessageUpdate, onSendSuccess and onSendPrepare.
				if (message.content.type == 90) {
					continue
				}
				// Only type-107 group notifications raised by this user are skipped; the cast
				// relies on type-107 content being a GroupNotificationMessageContent.
				if (message.content.type == 107
					&& (message.content as GroupNotificationMessageContent).fromSelf
				) {
					continue
				}
				
				Timber.d("----------------------onReceiveMessage---------------------------" + message.sender + " " + message.status.toString() + " " + message.content.type)
				//撤回消息
				if (message.content is RecallMessageContent) {
					// Recalls are reported for any conversation, while the messages below must
					// belong to the open conversation.
					recallCallback?.invoke(message.toTmmMessage())
					continue
				}
				//会话消息
				if (StMessageManager.currentConversation == message.conversation) {
					//不存储的消息过滤掉
					if (message.content.persistFlag == PersistFlag.No_Persist) {
						continue
					}
					// An incoming message while the app is in the foreground leads to
					// StChatManager.deleteConversation on the open conversation before forwarding;
					// outgoing or background messages skip this call.
					if ((message.direction == MessageDirection.Receive) && !StNotificationManager.isInBackground()) {
						StChatManager.deleteConversation(StMessageManager.currentConversation!!)
					}
					
					val tmmMessage = message.toTmmMessage()
					// Order: the shared listener sees the message first, then onMessagePersisted
					// gets the raw SDK message, then onMessageSaved gets the same converted object
					// the listener got.
					sendMessageListener.onReceiveMessage(tmmMessage)
					
					onMessagePersisted(message)
					onMessageSaved(tmmMessage)
				}
			}
		}
	}
	
	/**
	 * Hook called once per persisted incoming message in the open conversation; the default does
	 * nothing.
	 */
	open fun onMessagePersisted(message: Message) {
		//由子类去实现
	}
	
	open fun onMessageSaved(tmmMessage: TmmMessage) {
		//由子类去实现
	}
	
	
	/**
	 * Updates are not limited to the open conversation; a null message or type-90 content returns
	 * early, while a null content passes through.
	 */
	override fun onMessageUpdate(message: Message?) {
		if (message == null || (message.content != null && message.content.type == 90)) {
			return
		}
		message.let {
			// Code 0 marks an update with no error, as in onSendSuccess. onSendFail passes the real error code.
			sendMessageListener.onUpdateMessage(it.toTmmMessage(), 0)
		}
	}
	
	/**
	 * 消息删除回调
	 */
	override fun onDeleteMessage(message: Message) {
		// Deletions from any conversation are forwarded without filtering.
		deleteCallback?.invoke(message.toTmmMessage())
	}
	
	/**
	 * 撤回消息
	 */
	override fun onRecallMessage(message: Message?) {
		recallCallback?.invoke(message?.toTmmMessage())
	}
	
	
	/**
	 * 用户信息更新
	 */
	override fun onUserInfoUpdate(userInfoList: MutableList<UserInfo>?) {
		Timber.d("=====================setUpdateUserInfoCallback onSuccess========================" + userInfoList?.size)
		
		// User-info and friend-list changes share this one refresh lambda, so the receiver cannot
		// tell which change triggered it.
		refreshCallback?.invoke()
	}
	
	
	/**
	 * Leaves the shared SendMessageListener and anything attached to it untouched.
	 */
	fun clearCallbacks() {
		recallCallback = null
		deleteCallback = null
		conversationCallback = null
		sendListenerCallback = null
		sendListenerCallback = null
		refreshCallback = null
	}
	
	fun setDeleteCallback(onDeleteMessage: (TmmMessage) -> Unit) {
		this.deleteCallback = onDeleteMessage
	}
	
	/**
	 * Stores the callback and immediately invokes it with the shared listener; passing null only
	 * clears the stored callback.
	 */
	fun setSendListener(callback: ((SendMessageListener) -> Unit)?) {
		this.sendListenerCallback = callback
		callback?.invoke(this.sendMessageListener)
	}
	
	fun setRecallCallback(onRecallMessage: (TmmMessage?) -> Unit) {
		this.recallCallback = onRecallMessage
	}
	
	fun setRefreshCallback(action: () -> Unit) {
		this.refreshCallback = action
	}
	
	/**
	 * 消息发送成功
	 */
	override fun onSendSuccess(message: Message) {
		// The conversation check runs before the type check, so sends from other conversations
		// never reach the listener.
		if (StMessageManager.currentConversation != message.conversation) {
			return
		} else if (message.content.type == 90) {
			return
		}
		
		Timber.d("----------------------onSendSuccess---------------------------" + message.messageId + " " + message.status + " " + message.messageUid)
		message.let {
			sendMessageListener.onUpdateMessage(it.toTmmMessage(), 0)
		}
	}
	
	/**
	 * 消息发送之前的回调
	 */
	override fun onSendPrepare(message: Message, savedTime: Long) {
		if (StMessageManager.currentConversation != message.conversation) {
			return
		} else if (message.content.type == 90) {
			return
		}
		
		Timber.d("----------------------onSendPrepare---------------------------" + message + " " + message.messageId + " " + message.serverTime)
		// Passes the not-yet-sent message to onPrepare, filtered the same way as onSendSuccess.
		sendMessageListener.onPrepare(message.toTmmMessage())
	}
	
	
	/**
	 * 消息发送失败。
	 *
	 * @param message   发送失败的消息的对象。
	 * @param errorCode 消息发送失败错误码。
	 */
	override fun onSendFail(message: Message, errorCode: Int) {
		// Unlike onSendSuccess and onSendPrepare, failures are not filtered by type 90.
		if (StMessageManager.currentConversation != message.conversation) {
			return
		}
		
		Timber.d("----------------------onSendFail---------------------------" + errorCode + " " + message.messageId + " " + message.status)
		
		val al = message.toTmmMessage()
		// The SDK error code reaches the listener unchanged.
		sendMessageListener.onUpdateMessage(al, errorCode)
	}
	
	
	/**
	 * 会话信息更新
	 */
	override fun onClearMessage(conversation: Conversation?) {
		// Message clearing for any conversation, including a null one, goes to the conversation
		// lambda.
		conversationCallback?.invoke(conversation)
	}
	
	
	/**
	 * 好友列表更新
	 */
	override fun onFriendListUpdate(userIds: MutableList<String>?) {
		Timber.d("=====================onFriendListUpdate onSuccess========================" + userIds?.size)
		refreshCallback?.invoke()
	}
	
	
}
