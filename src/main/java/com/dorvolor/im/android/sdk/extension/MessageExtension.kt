/*
 * Builds and sends chat messages and turns SDK conversations and messages into the app's display
 * models. Plain content goes through Conversation.send, which fills a new Message and hands it to
 * StChatManager. Media goes through sendAttachment, which stores a local message first, then
 * uploads the file or reuses a stored url on a GlobalScope coroutine before sending and updating
 * the stored status. toTmmConversation and toTmmMessage read user info from the cache and refresh
 * it when the cached entry is a NullUserInfo. Incoming payment messages are checked against the
 * v_code in their extras by convertContentTypeToUnsupported and pickContentType, and resend
 * chooses between the two send paths.
 */
package com.dorvolor.im.android.sdk.extension

import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.TextMessageContent
import cn.wildfirechat.message.core.MessageDirection
import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.message.notification.RecallMessageContent
import cn.wildfirechat.model.Conversation
import cn.wildfirechat.model.ConversationInfo
import cn.wildfirechat.model.GroupMember
import cn.wildfirechat.model.NullUserInfo
import cn.wildfirechat.model.UserInfo
import cn.wildfirechat.remote.ChatManager
import com.dorvolor.im.android.sdk.callback.SendMessageListener
import com.dorvolor.im.android.sdk.core.StChatManager
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.AttachmentType
import com.dorvolor.im.android.sdk.message.CallTextMessageContent
import com.dorvolor.im.android.sdk.message.ChannelNewsMessageContent
import com.dorvolor.im.android.sdk.message.CurrencyType
import com.dorvolor.im.android.sdk.message.Location
import com.dorvolor.im.android.sdk.message.MiniAppMessageContent
import com.dorvolor.im.android.sdk.message.MomentMessageContent
import com.dorvolor.im.android.sdk.message.NearbyMessageContent
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.android.sdk.message.ReceiptMessageContent
import com.dorvolor.im.android.sdk.message.RedPacketMessage
import com.dorvolor.im.android.sdk.message.StFileMessageContent
import com.dorvolor.im.android.sdk.message.StImageMessageContent
import com.dorvolor.im.android.sdk.message.StLocationMessageContent
import com.dorvolor.im.android.sdk.message.StMediaMessageContent
import com.dorvolor.im.android.sdk.message.StVideoMessageContent
import com.dorvolor.im.android.sdk.message.StVoiceMessageContent
import com.dorvolor.im.android.sdk.message.TakeReceiptMessage
import com.dorvolor.im.android.sdk.message.TakeReceiptMessageContent
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessage
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessageContent
import com.dorvolor.im.android.sdk.message.TransferAccountsMessage
import com.dorvolor.im.android.sdk.message.VCardMessage
import com.dorvolor.im.android.sdk.message.VCardMessageContent
import com.dorvolor.im.android.sdk.message.java.RedPacketCoinMessageContent
import com.dorvolor.im.android.sdk.message.java.RedPacketMessageContent
import com.dorvolor.im.android.sdk.message.java.TransferAccountsMessageContent
import com.dorvolor.im.android.sdk.message.java.TransferCoinAccountsMessageContent
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.sdk.db.TmmDatabase
import com.dorvolor.im.sdk.message.TmmConversation
import util.log.Logger
import cn.wildfirechat.remote.SendMessageCallback
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.GsonUtils
import app.group.GroupManager
import app.vcode.VCodes
import com.dorvolor.im.R
import app.attachment.entity.AttachmentEntity
import app.chat.model.QuoteMessage
import app.chat.model.TmmMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Wraps the text in a TextMessageContent and sends it through Conversation.send, so the callback
 * is passed on to StChatManager.
 */
suspend fun sendText(conversation: Conversation, text: CharSequence, callback: ((SendMessageListener) -> Unit)? = null) {
    conversation.send(TextMessageContent(text.toString()), callback)
}

suspend fun sendTextWithQuote(conversation: TmmConversation, text: CharSequence, quoteMsg: String = "", callback: ((SendMessageListener) -> Unit)? = null) {
    val tmp = TextMessageContent(text.toString())
    // With an empty quoteMsg no quoteJson is set, so toTmmMessage later yields a null quoteMessage
    // for this message.
    if (quoteMsg.isNotEmpty()) {
        tmp.quoteJson = quoteMsg
    }
    conversation.conversation.send(tmp, callback)
}

suspend fun sendTransferAccounts(conversation: TmmConversation, text: CharSequence, data: TransferAccountsMessage, callback: ((SendMessageListener) -> Unit)? = null) {
    // Coin transfers use the coin subclass; the assignment to a
    // TransferAccountsMessageContent-typed value compiles because
    // TransferCoinAccountsMessageContent is a subtype of it.
    val tranfsMsg: TransferAccountsMessageContent =
        if (data.currencyType == CurrencyType.COIN.value) {
            TransferCoinAccountsMessageContent()
        } else {
            TransferAccountsMessageContent()
        }
    tranfsMsg.content = text.toString()
    tranfsMsg.message = data
    // The extras JSON is what convertContentTypeToUnsupported parses for "v_code" on the receiving
    // side; an incoming transfer (1003 or 1013) with empty extras is shown as unsupported there.
    tranfsMsg.extras = if (data.currencyType == CurrencyType.COIN.value) VCodes.transferCoinJson() else VCodes.vCodeJson()
    conversation.conversation.send(tranfsMsg, callback)
}

suspend fun sendVCard(conversation: TmmConversation, text: CharSequence, data: VCardMessage, callback: ((SendMessageListener) -> Unit)? = null) {
    conversation.conversation.send(VCardMessageContent(text.toString(), data), callback)
}

/**
 * Media types go through sendAttachment, so the file is uploaded and its url set before the
 * message is sent.
 */
suspend fun sendVideo(conversation: TmmConversation, senderUserId: String, text: CharSequence, data: Attachment) =
    sendAttachment(conversation.conversation, senderUserId, data, StVideoMessageContent(text.toString(), data))

suspend fun sendVoice(conversation: TmmConversation, senderUserId: String, text: CharSequence, data: Attachment) =
    sendAttachment(conversation.conversation, senderUserId, data, StVoiceMessageContent(text.toString(), data))

/**
 * Builds a conversation-list row. User name and portrait come first; for groups, GroupManager's
 * name, portrait and member count replace them, and memberCount stays 0 for other conversation
 * types.
 */
fun ConversationInfo.toTmmConversation(): TmmConversation {
    val info = this
    val conversation = info.conversation
    var user = StChatManager.instance.getUserInfo(conversation.target, false)
    if (user is NullUserInfo) {
        user = StChatManager.instance.getUserInfo(conversation.target, true)
    }
    val conversationType = conversation.type
    var displayName = ChatManager.Instance().getUserDisplayName(user)
    var portraitString: String? = user.portrait
    var memberCount = 0
    if (conversationType == Conversation.ConversationType.Group) {
        val groupInfo = GroupManager.getGroupInfo(conversation.target, true)
        displayName = GroupManager.getGroupName(conversation.target)
        portraitString = groupInfo?.portrait
        memberCount = groupInfo?.memberCount ?: 0
    }
    val lastMsg = info.lastMessage
    // Messages of content type 90 show no summary
    var lastMessage = ""
    if (lastMsg?.content?.type != 90) {
        lastMessage = lastMsg?.digest() ?: ""
    }
    // The conversation type is passed as its enum ordinal, so the value depends on the declaration
    // order of ConversationType.
    val tm = conversationType.ordinal
    // The sort time prefers the last message's server time and falls back to info.timestamp when
    // there is no last message, while timestampDisp takes info.timestamp in every case.
    val timestamp = lastMsg?.serverTime ?: info.timestamp
    val timestampDisp = info.timestamp
    val unReadCount = info.unreadCount?.unread ?: 0
    val portraitUrl = portraitString ?: ""
    // With no last message the direction defaults to Send and messageStatus, lastMessageType and
    // lastMessageContent stay null.
    val messageDirection = lastMsg?.direction ?: MessageDirection.Send
    val messageDirectionValue = messageDirection.ordinal
    val messageStatus = lastMsg?.status?.ordinal
    val lastMessageType = lastMsg?.content?.type
    val lastMessageContent = lastMsg?.content
    val isSilent = info.isSilent
    val isTop = info.isTop
    // lastMsg?.sender may be null here when the conversation has no last message.
    val lastSender = ChatManager.Instance().getUserDisplayName(lastMsg?.sender)
    return TmmConversation(
        conversation.target,
        tm,
        displayName,
        timestamp,
        timestampDisp,
        memberCount,
        unReadCount,
        lastMessage,
        portraitUrl,
        messageDirectionValue,
        messageStatus,
        conversation,
        lastMessageType,
        lastMessageContent,
        isMute = isSilent,
        isStick = isTop,
        sender = lastSender
    )
}

/**
 * Converts an SDK Message into the chat UI model. Incoming messages pass the version gate, own
 * messages keep their type; each typed payload is pulled out only when the type and content class
 * both match. Example: an incoming 1001 with empty extras gets type 0, so redPacket is null and
 * the message shows as type 1 with the unsupported-type text.
 */
fun Message.toTmmMessage(): TmmMessage {
    val message = this
    // Direction is compared by its value() against the ordinal of Send, so both must agree for a
    // message to count as outgoing.
    val isMineMsg = message.direction.value() == MessageDirection.Send.ordinal

    var user = StChatManager.instance.getUserInfo(message.sender, false)
    if (user is NullUserInfo) {
        user = StChatManager.instance.getUserInfo(message.sender, true)
    }

    // Own messages skip convertContentTypeToUnsupported, so a sender always sees their own payment
    // messages.
    var type = if (isMineMsg) {
        message.content.type
    } else {
        message.content.convertContentTypeToUnsupported()
    }

    // These casts assume that type 1001 or 1014 content is the matching red-packet class and 1003
    // or 1013 the matching transfer class; a mismatch throws ClassCastException.
    val redPacket = message.content.convertRedPacketMessage(type)
    val transferAccountsMessage = message.content.convertTransferAccountsMessage(type)

    // Type 0 is rewritten to 1 and the body becomes the bracketed unsupported-type text; every
    // other type uses the message digest.
    var txtShow = if (type == 0) {
        type = 1
        "[${StringUtils.getString(R.string.text_un_support_msg_type)}]"
    } else {
        message.digest()
    }

    val takeRedPacket =
        if (type == 1002 && message.content is TakeRedPacketMessageContent) (message.content as TakeRedPacketMessageContent).message else null
    val receipt =
        if (type == 1004 && message.content is ReceiptMessageContent) (message.content as ReceiptMessageContent).receipt else null
    val takeReceipt =
        if (type == 1005 && message.content is TakeReceiptMessageContent) (message.content as TakeReceiptMessageContent).message else null
    val vCard =
        if (type == 1006 && message.content is VCardMessageContent) (message.content as VCardMessageContent).message else null
    val callRecords =
        if (type == 1007 && message.content is CallTextMessageContent) (message.content as CallTextMessageContent).callRecords else null
    // The attachment is taken from any StMediaMessageContent, whatever the type code is.
    val attachment = (message.content as? StMediaMessageContent)?.attachment

    val location =
        if (type == 1012 && message.content is StLocationMessageContent) (message.content as StLocationMessageContent).location else null

    // For audio, attachment.size is read as a duration in milliseconds and turned into the bubble
    // width.
    if (attachment?.type == AttachmentType.AUDIO.ordinal) {
        attachment.width = attachment.size?.durationToWidth()
    }

    val miniAppMessage =
        if (type == 1015 && message.content is MiniAppMessageContent) (message.content as MiniAppMessageContent).message else null

    val channelNewMessage =
        if (type == 3001 && message.content is ChannelNewsMessageContent) (message.content as ChannelNewsMessageContent).messages else null

    val momentMessage =
        if (type == 4001 && message.content is MomentMessageContent) (message.content as MomentMessageContent).message else null

    val nearbyMessage = if (type == 4002 && message.content is NearbyMessageContent) (message.content as NearbyMessageContent).message else null

    // In groups the sender's member display name is used; in other conversations it is the
    // sender's user display name.
    val groupDisplayName = if (message.conversation.type == Conversation.ConversationType.Group) ChatManager.Instance()
        .getGroupMemberDisplayName(message.conversation.target, message.sender) else ChatManager.Instance().getUserDisplayName(message.sender)

    // Only recall notifications carry the uid of the recalled message; it is null for every other
    // content.
    val recallMess =
        if (message.content is RecallMessageContent) (message.content as RecallMessageContent).messageUid else null

    // The quote is parsed with Gson into a QuoteMessage only when a text message has a non-empty
    // quoteJson.
    val quoteMsg: QuoteMessage? = if (message.content is TextMessageContent) {
        if (!(message.content as TextMessageContent).quoteJson.isNullOrEmpty()) {
            (message.content as TextMessageContent).quoteJson?.let {
                GsonUtils.fromJson(it, QuoteMessage::class.java)
            }
        } else null
    } else null

    // The avatar comes from the user looked up above, while the name comes from the display-name
    // lookup, so the two can come from different sources.
    return TmmMessage(
        messageId = message.messageId,
        messageBody = txtShow,
        createTime = message.serverTime,
        isOutMessage = isMineMsg,
        avatarImageUrl = user.portrait,
        name = groupDisplayName,
        attachment = attachment,
        location = location,
        redPacketMessage = redPacket,
        transferAccountsMessage = transferAccountsMessage,
        takeRedPacketMessage = takeRedPacket,
        receiptMessage = receipt,
        takeReceiptMessage = takeReceipt,
        vCardMessage = vCard,
        callRecords = callRecords,
        messageType = type,
        status = message.status.ordinal,
        conversationType = message.conversation.type.ordinal,
        uid = message.sender,
        message = message,
        recallMessageId = recallMess,
        extras = message.content.extras,
        quoteMessage = quoteMsg,
        miniAppMessage = miniAppMessage,
        channelNewsMessages = channelNewMessage?.toMutableList(),
        momentMessage = momentMessage,
        nearbyMessage = nearbyMessage
    )
}

/**
 * Resolves the display name by uid alone, so the other fields of this UserInfo are not used.
 */
fun UserInfo.userDisplayName(): String {
    return ChatManager.Instance().getUserDisplayName(uid)
}

/**
 * Resolves this user's display name inside the given group by uid.
 */
fun UserInfo.userGroupDisplayName(groupId: String): String {
    return ChatManager.Instance().getGroupMemberDisplayName(groupId, uid)
}


/**
 * Width is 10% of the app screen width plus 70% of it spread over 60 seconds. Example: screen 1080
 * and 30000 ms give 1080*0.7/60*30000/1000 = 378, plus 108, so 486 after truncation. Nothing caps
 * it, so past 60000 ms the width exceeds 80% of the screen.
 */
fun Long.durationToWidth(): Int {
    val maxVoiceWidth = ScreenUtils.getAppScreenWidth()
    val miniWidth = maxVoiceWidth * 0.1f
    return (maxVoiceWidth * 0.7f / 60f * this / 1000 + miniWidth).toInt()
}

/**
 * Payment message types whose version code is newer than this client supports become unsupported (0).
 */
fun MessageContent.convertContentTypeToUnsupported(): Int {

    // With empty extras the four payment types (1001, 1003, 1013, 1014) map to 0 straight away.
    // With extras, pickContentType(1, v_code, type) is applied: extras {"v_code":2} on 1014 gives
    // 0, while {"v_code":1} or no v_code keeps 1014. Any exception, including malformed JSON,
    // returns 0 for every type, non-payment ones too.
    return try {
        if (this.extras.isNullOrEmpty()) {
            when (this.type) {
                1001, 1003,
                1014, 1013 -> 0
                else -> this.type
            }
        } else {
            // A malformed extras string makes JSONObject throw, which the catch below turns into
            // 0.
            val jsonObject = JSONObject(this.extras!!)
            val vCode = jsonObject.getVersionCode("v_code")
            when (this.type) {
                1001, 1003,
                1014, 1013 -> {
                    pickContentType(1, vCode, this.type)
                }
                else -> {
                    this.type
                }
            }
        }
    } catch (e: Exception) {
        0
    }
}

/**
 * Returns the red-packet payload only for 1001 and 1014, and 1001 is cast to the standard class,
 * 1014 to the coin class.
 */
fun MessageContent.convertRedPacketMessage(type: Int): RedPacketMessage? = when (type) {
    1001 -> (this as RedPacketMessageContent).message
    1014 -> (this as RedPacketCoinMessageContent).message
    else -> null
}

/**
 * Returns the transfer payload only for 1003 and 1013, and 1003 is cast to the standard class,
 * 1013 to the coin class.
 */
fun MessageContent.convertTransferAccountsMessage(type: Int): TransferAccountsMessage? = when (type) {
    1003 -> (this as TransferAccountsMessageContent).message
    1013 -> (this as TransferCoinAccountsMessageContent).message
    else -> null
}

/**
 * Looks up the member's user info by memberId; refresh is passed straight to ChatManager.
 */
fun GroupMember.getUserInfo(refresh: Boolean = false): UserInfo {
    return ChatManager.Instance().getUserInfo(this.memberId, refresh)
}

fun Int.isNotificationCode(): Boolean = this == 242

/**
 * The send failed because the text holds a word the server refuses.
 */
fun isSensitiveWordError(code: Int): Boolean = code == ChatManager.ERROR_SENSITIVE_WORD

/**
 * The send failed because the sender may not post at present.
 */
fun isUserBannedError(code: Int): Boolean = code == ChatManager.ERROR_USER_BANNED

/**
 * The conversation's title: the group's name, or the other user's display name.
 */
fun ConversationInfo.toDisplayText(): String =
    if (conversation.type == Conversation.ConversationType.Group) GroupManager.getGroupName(conversation.target)
    else ChatManager.Instance().getUserDisplayName(conversation.target)

fun Int.isVideoCallCode(): Boolean = this == 8

/**
 * 使用某个消息体
 * e.g pickContentType(1,3,100) return 0
 * @param maxVersionCode Int 规定某个版本号必须等于或低于
 * @param value Int versionCode
 * @param defValue Int 默认值
 * @return Int 返回支持的消息体，或者默认值
 */
fun pickContentType(maxVersionCode: Int, value: Int, defValue: Int): Int {
    // Only a value strictly above the maximum is rejected: pickContentType(1, 1, 1003) returns
    // 1003 and pickContentType(1, 2, 1003) returns 0.
    return if (value > maxVersionCode) {
        0
    } else {
        defValue
    }
}

/**
 * optInt returns 0 when the key is missing or not numeric, so extras without a v_code pass the
 * version gate.
 */
fun JSONObject.getVersionCode(key: String): Int = this.optInt(key, 0)

/**
 * Stores the content locally as a message from senderUid with the given status, Sending by
 * default, before any network send. The last time argument is sendTime when it is positive,
 * otherwise the current millis.
 */
fun Conversation.insertMessage(
    senderUid: String,
    sendTime: Long,
    messageContent: MessageContent,
    status: MessageStatus = MessageStatus.Sending
): Message {
    val currentTime = System.currentTimeMillis()
    Logger.d("----------------------send before currentTimeMillis---------------------------$currentTime")
    val message = ChatManager.Instance().insertMessage(
        this,
        senderUid, messageContent, status, true, currentTime,
        if (sendTime > 0) sendTime else currentTime
    )
    return message
}

suspend fun resend(message: TmmMessage) {
    // These types, and any message without an attachment, are handed back on the existing Message
    // object. All others go through sendAttachment, which needs a non-null Message or it throws.
    if (message.isCallMessage() || message.isNearbyType() || message.isReceiptType() || message.isRedPacketType() || message.isTakeReceiptType()
        || message.isTakeRedPacketType() || message.isTransferAccountsType() || message.isVCardType() || message.isMiniAppType()
        || message.isMomentMessageType() || message.isNearbyMessageType() || message.attachment == null
    ) {
        val manager = ChatManager.Instance()
        // message.message must be non-null here; the !! throws NullPointerException otherwise.
        val messageId = message.message?.messageId!!
        Logger.d("----------------------reSend delete Message---------------------------$messageId")
        // The existing Message is sent again. On success it is marked Sent and its content is
        // stored again; on failure only its status becomes Send_Failure.
        manager.sendMessage(message.message, 0, object : SendMessageCallback {
            override fun onPrepare(p0: Long, p1: Long) {

            }

            override fun onSuccess(messageUid: Long, timestamp: Long) {
                Logger.d("----------------------onSuccess---------------------------${message.message}")
                message.message?.status = MessageStatus.Sent
                manager.updateMessage(message.message?.messageId!!, message.message?.content, true)
            }

            override fun onFail(errorCode: Int) {
                Logger.d("----------------------onFail---------------------------$errorCode $messageId  ${message.message?.messageUid}")
                manager.updateMessageStatus(message.message?.messageId!!, MessageStatus.Send_Failure, true)
            }
        })
    } else {
        Logger.d("----------------------reSend delete---------------------------")
        // This branch also requires message.message and message.attachment to be non-null.
        val msg = message.message!!
        sendAttachment(
            msg.conversation,
            msg.sender,
            message.attachment!!,
            msg.content,
            msg.messageUid,
            message.message
        )
    }
}

/**
 * Builds a new Message from the current user and passes it to StChatManager. For take-red-packet
 * (1002) and take-receipt (1005) content, toUsers is limited to the senderId of the original
 * packet or receipt; these casts assume the type code matches the content class.
 */
fun Conversation.send(
    messageContent: MessageContent,
    callback: ((SendMessageListener) -> Unit)? = null
) {
    val message = Message()
    message.conversation = this
    message.content = messageContent
    if (messageContent.type == 1002) {
        message.toUsers = arrayOf((messageContent as TakeRedPacketMessageContent).message?.senderId)
    }
    if (messageContent.type == 1005) {
        message.toUsers = arrayOf((messageContent as TakeReceiptMessageContent).message?.senderId)
    }
    // messageUid is filled from the current millis before the message is handed to StChatManager.
    message.messageUid = System.currentTimeMillis()
    message.sender = ChatManager.Instance().userId
    StChatManager.instance.sendMessage(message, callback)
}

/**
 * Files take the same upload-then-send path as images, video and voice.
 */
suspend fun sendFile(conversation: TmmConversation, senderUserId: String, text: CharSequence, data: Attachment) =
    sendAttachment(conversation.conversation, senderUserId, data, StFileMessageContent(text.toString(), data))

/**
 * Returns right after the local message is ready; the upload and send run on a GlobalScope
 * coroutine. messageContent must be an StMediaMessageContent, because it is cast below once the
 * url is known. The stored status ends as Sent or Send_Failure.
 */
fun sendAttachment(
    conversation: Conversation,
    senderUid: String,
    attachment: Attachment,
    messageContent: MessageContent,
    sendTime: Long = 0,
    existMessage: Message? = null
) {
    val c = ChatManager.Instance()
    // An existing message is reused as is. Only a newly inserted one (status Sending) is passed to
    // notifySendPrepare.
    val message = existMessage ?: conversation.insertMessage(senderUid, sendTime, messageContent).also {
        c.notifySendPrepare(it)
    }
    GlobalScope.launch {
        // filePath and type must be non-null; the !! throws inside the coroutine otherwise, and
        // the message keeps its earlier status.
        val attachmentDao = TmmDatabase.getDatabase(TmmChatManager.instance.context).dao
        val path = attachment.filePath!!
        val type = attachment.type!!
        // Reuse the url of an already uploaded file with the same path and type
        val findAttachment = attachmentDao.findByPathAndType(path, type)
        Logger.d("=========findAttachment=======${findAttachment?.url}")
        // The first element of result is the url, and a null or empty url counts as a failure.
        // With no stored url the file is uploaded on Dispatchers.IO; when uploadEngine is null,
        // result is null and the send fails.
        val result = if (findAttachment == null || findAttachment.url.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                if (findAttachment == null || findAttachment.url.isNullOrEmpty()) {
                    // Only a non-empty url is stored, keyed by message id, path and type, so a
                    // failed upload is retried on the next send of the same file.
                    TmmChatManager.uploadEngine?.fetchConfig(path)?.also {
                        if (!it.first.isNullOrEmpty()) {
                            attachmentDao.insert(AttachmentEntity(message.messageId, path, attachment.type, it.first))
                        }
                    }
                } else {
                    return@withContext attachment.url to null
                }
            }
        } else {
            "${findAttachment.url}" to null
        }
        Logger.d("----------------------send before---------------------------${message.messageId} $message")
        // The url and local message id are written into the content and saved before sending, so
        // the stored message carries the uploaded url.
        if (!result?.first.isNullOrEmpty()) {
            (message.content as StMediaMessageContent).attachment?.also {
                it.url = result?.first ?: ""
                it.localMessageId = message.messageId
            }
            Logger.d("----------------------send---------------------------${result?.first}")
            c.updateMessage(message.messageId, message.content, false)
            // On success the status is set to Sent and the content stored; on failure only the
            // status becomes Send_Failure.
            c.sendMessage(message, 0, object : SendMessageCallback {
                override fun onPrepare(p0: Long, p1: Long) { }

                override fun onSuccess(messageUid: Long, timestamp: Long) {
                    Logger.d("----------------------onSuccess---------------------------$message")
                    message.status = MessageStatus.Sent
                    c.updateMessage(message.messageId, message.content, true)
                }

                override fun onFail(errorCode: Int) {
                    Logger.d("----------------------onFail---------------------------$errorCode $message")
                    c.updateMessageStatus(message.messageId, MessageStatus.Send_Failure, true)
                }
            })
        } else {
            // Without a url the message is marked Send_Failure and nothing is sent.
            Logger.d("----------------------onFail---------------------------$message")
            c.updateMessageStatus(message.messageId, MessageStatus.Send_Failure, true)
        }
    }
}

suspend fun sendImage(conversation: TmmConversation, senderUserId: String, text: CharSequence, data: Attachment) =
    sendAttachment(conversation.conversation, senderUserId, data, StImageMessageContent(text.toString(), data))

/**
 * Locations are sent with no callback, so the caller gets no send result.
 */
suspend fun sendLocation(conversation: TmmConversation, text: CharSequence, data: Location) =
    conversation.conversation.send(StLocationMessageContent(text.toString(), data), null)

/**
 * Receipts go through Conversation.send with no special recipients.
 */
suspend fun sendReceipt(conversation: TmmConversation, text: CharSequence, data: ReceiptMessage, callback: ((SendMessageListener) -> Unit)? = null) =
    conversation.conversation.send(ReceiptMessageContent(text.toString(), data), callback)

/**
 * Coin and standard red packets use different content classes and different VCodes extras; the
 * extras are what receivers check in convertContentTypeToUnsupported.
 */
suspend fun sendRedPacket(conversation: TmmConversation, text: CharSequence, data: RedPacketMessage, callback: ((SendMessageListener) -> Unit)? = null) {
    val redPacketMessage = if (data.currencyType == CurrencyType.COIN.value) {
        RedPacketCoinMessageContent()
    } else {
        RedPacketMessageContent()
    }
    redPacketMessage.extras = if (data.currencyType == CurrencyType.COIN.value) VCodes.vCodeJson3() else VCodes.vCodeJson2()
    redPacketMessage.content = text.toString()
    redPacketMessage.message = data

    conversation.conversation.send(redPacketMessage, callback)
}
/**
 * Conversation.send limits this type (1005) to the user who sent the original receipt.
 */
suspend fun sendTakeReceipt(conversation: TmmConversation, text: CharSequence, data: TakeReceiptMessage, callback: ((SendMessageListener) -> Unit)? = null) = conversation.conversation.send(TakeReceiptMessageContent(text.toString(), data), callback)
/**
 * Conversation.send limits this type (1002) to the user who sent the original red packet.
 */
suspend fun sendTakeRedPacket(conversation: TmmConversation, text: CharSequence, data: TakeRedPacketMessage, callback: ((SendMessageListener) -> Unit)? = null) = conversation.conversation.send(TakeRedPacketMessageContent(text.toString(), data), callback)
