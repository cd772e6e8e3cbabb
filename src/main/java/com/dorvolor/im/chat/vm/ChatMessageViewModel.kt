/*
 * Holds chat screen state and turns UI requests into background work on the chat and message
 * managers. Each public method either launches a coroutine in viewModelScope or returns a liveData
 * block. The launched work is cancelled when the ViewModel is cleared. The liveData work runs only
 * while someone observes it. Most send methods first check a nullable id (currentUid or toId) and
 * do nothing when it is null.
 */
package com.dorvolor.im.chat.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.chat.model.TmmMessage
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.core.StMessageManager
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.chat.event.ReceiptMessageEvent
import com.dorvolor.im.sdk.message.TmmConversation
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatMessageViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Acts only as a gate here: text, attachment, vCard, location and red-packet sends are skipped
     * while it is null. Its value is never passed on by this class.
     */
    var currentUid: String? = null
    var pageSize: Int = 1

    val conversationListLiveData = MutableLiveData<List<TmmConversation>>()

    val currentConversationLiveData = MutableLiveData<TmmConversation>()

    var sendEnabled: Boolean = false

    /**
     * Clears by conversation object through StChatManager. The String overload below clears by uid
     * instead. Both return at once and report no result.
     */
    fun deleteConversation(conversation: TmmConversation) {
        viewModelScope.launch {
            StChatManager.clearConversation(conversation)
        }
    }

    fun deleteConversation(uid: String) {
        viewModelScope.launch {
            deleteUidConversation(uid)
        }
    }

    /**
     * Returns the Job so a caller can join it before reading the conversation list, or cancel it.
     */
    fun getConversationList(): Job {
        return viewModelScope.launch {
            fetchConversationList()
        }
    }

    /**
     * Same as getMessageList with loadHistory fixed to false.
     */
    fun getLatestMessages(lastMessageId: Long, conversation: TmmConversation): LiveData<List<TmmMessage>> {
        return getMessageList(lastMessageId, conversation, false)
    }

    /**
     * Each call builds a new LiveData. Its block starts only when the LiveData gets its first
     * active observer. If all observers leave, the block is cancelled after the builder's timeout
     * and may run again when observed later.
     */
    fun getMessageList(lastMessageId: Long, conversation: TmmConversation, loadHistory: Boolean):
            LiveData<List<TmmMessage>> = liveData {
        emitMessageList(this@ChatMessageViewModel, conversation, lastMessageId, loadHistory)
    }

    fun loadAroundMessages(tmmConversation: TmmConversation, focusIndex: Long): LiveData<List<TmmMessage>> = liveData {
        emitAroundMessages(tmmConversation, focusIndex)
    }

    /**
     * When currentUid is null the call is dropped silently, with no callback or error.
     */
    fun sendTextMessage(message: String, conversation: TmmConversation, quoteJson: String = "") {
        currentUid?.let {
            viewModelScope.launch {
                buildAndSendText(conversation, message, quoteJson)
            }
        }
    }

    /**
     * The defaults let an image be sent with only type and conversation given: name and fileType
     * "Picture", zero width, height and size.
     */
    fun sendAttachmentMessage(
        type: Enum<AttachmentType>,
        name: String = "Picture",
        fileType: String = "Picture",
        path: String = "",
        width: Int = 0,
        height: Int = 0,
        size: Long = 0L,
        conversation: TmmConversation,
    ) {
        currentUid?.let {
            viewModelScope.launch {
                // Arguments are passed by position and size comes before conversation, width and
                // height. This order differs from the parameter list above, so keep it aligned
                // with the helper's signature.
                dispatchAttachment(
                    this@ChatMessageViewModel,
                    type,
                    name,
                    fileType,
                    path,
                    size,
                    conversation,
                    width,
                    height
                )
            }
        }
    }

    /**
     * Unlike sendAttachmentMessage, this method has no currentUid check, so it always launches.
     */
    fun sendFileMessage(
        type: Enum<AttachmentType>,
        name: String,
        fileType: String,
        path: String,
        width: Int,
        height: Int,
        size: Long,
        conversation: TmmConversation,
    ) {
        viewModelScope.launch {
            sendFileMessageBody(type, name, fileType, path, width, height, size, conversation)
        }
    }

    /**
     * There is no currentUid check here either. file is passed before size, reversing this
     * method's own parameter order.
     */
    fun sendVoiceMessage(
        size: Long,
        file: File,
        url: String?,
        conversation: TmmConversation,
        mockMessageCallback: ((SendMessageListener) -> Unit)
    ) {
        viewModelScope.launch {
            sendVoiceMessageBody(file, size, url, conversation)
        }
    }

    fun sendVideoMessage(
        type: Enum<AttachmentType>,
        name: String,
        fileType: String,
        path: String,
        size: Long,
        conversation: TmmConversation,
    ) {
        viewModelScope.launch {
            sendVideoMessageBody(path, type, name, fileType, size, conversation)
        }
    }

    /**
     * toId is only checked for null and is not forwarded. The receipt goes to the conversation.
     */
    fun sendReceiptMessage(toId: String?, conversation: TmmConversation, receiptMessageEvent: ReceiptMessageEvent) {
        toId?.let {
            viewModelScope.launch {
                buildAndSendReceipt(conversation, receiptMessageEvent)
            }
        }
    }

    fun sendVCardMessage(
        uid: String,
        name: String,
        avatarUrl: String,
        tmmId: String,
        aliasName: String,
        conversation: TmmConversation,
    ) {
        currentUid?.let {
            viewModelScope.launch {
                sendVCardMessageBody(
                    uid,
                    name,
                    avatarUrl,
                    tmmId,
                    aliasName,
                    conversation
                )
            }
        }
    }

    fun sendLocationMessage(
        longitude: Double,
        latitude: Double,
        address: String,
        thumbnailUrl: String,
        conversation: TmmConversation,
    ) {
        currentUid?.let {
            viewModelScope.launch {
                sendLocationBody(longitude, latitude, address, thumbnailUrl, conversation)
            }
        }
    }

    /**
     * Here toId is both the gate and an argument. Inside let it is smart-cast to non-null.
     */
    fun sendTakeReceiptMessage(
        toId: String?,
        senderId: String,
        senderName: String,
        conversation: TmmConversation,
    ) {
        toId?.let {
            viewModelScope.launch {
                buildAndSendTakeReceipt(conversation, toId, senderId, senderName)
            }
        }
    }

    fun sendTakeRedPacketMessage(
        _id: String,
        senderId: String,
        senderName: String,
        takerId: String,
        takerName: String,
        type: Int,
        conversation: TmmConversation,
    ) {
        currentUid?.let {
            viewModelScope.launch {
                buildAndSendTakeRedPacket(
                    conversation,
                    _id,
                    senderId,
                    senderName,
                    takerId,
                    takerName,
                    type,
                )
            }
        }
    }

    fun reset() {
    }

    /**
     * The clear runs on Dispatchers.IO. The emitted Unit only tells the observer that it has
     * finished. Nothing runs until the LiveData is observed.
     */
    fun clearAllMessage(uid: String): LiveData<Unit> = liveData {
        val result = withContext(Dispatchers.IO) {
            StMessageManager.clearSingleUnread(uid)
        }
        emit(result)
    }

    /**
     * Group counterpart of clearAllMessage, calling clearGroupUnread with the same IO-then-emit
     * flow.
     */
    fun clearGroupAllMessage(uid: String): LiveData<Unit> = liveData {
        val result = withContext(Dispatchers.IO) {
            StMessageManager.clearGroupUnread(uid)
        }
        emit(result)
    }
}
