/*
 * Holds one chat message as a mutable record: body, sender name and avatar, direction, delivery
 * status, conversation type, and one optional payload field per kind of content, such as
 * attachment, location, money, card, mini app, moment or nearby. messageType is an integer code
 * that the predicate methods test, some of them also requiring the matching payload to be
 * non-null, while status and conversationType hold ordinals of wildfirechat enums. The action
 * checks combine these predicates with direction and status. getLocalVoicePath reads the
 * attachment and this messageId's database row, and queues a WorkManager download when no local
 * file exists.
 */
package app.chat.model

import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.model.Conversation
import com.dorvolor.im.android.sdk.message.Attachment
import com.dorvolor.im.android.sdk.message.CallRecords
import com.dorvolor.im.android.sdk.message.ChannelNewsMessage
import com.dorvolor.im.android.sdk.message.Location
import com.dorvolor.im.android.sdk.message.MiniAppMessage
import com.dorvolor.im.android.sdk.message.MomentMessage
import com.dorvolor.im.android.sdk.message.NearbyMessage
import com.dorvolor.im.android.sdk.message.ReceiptMessage
import com.dorvolor.im.android.sdk.message.RedPacketMessage
import com.dorvolor.im.android.sdk.message.TakeReceiptMessage
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessage
import com.dorvolor.im.android.sdk.message.TransferAccountsMessage
import com.dorvolor.im.android.sdk.message.VCardMessage
import com.dorvolor.im.sdk.client.TmmChatManager
import com.dorvolor.im.sdk.db.TmmDatabase
import com.dorvolor.im.sdk.work.VoiceDownloadWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.FileUtils

/**
 * messageBody and uid have no default and must be passed. A new instance starts as an outgoing
 * single-chat message of type 1 in Sending status, with createTime taken from the wall clock in
 * milliseconds at construction.
 */
data class TmmMessage (
    var messageId: Long = 0,
    var messageBody: String?,
    var hasTime: Boolean = false,
    var createTime: Long = System.currentTimeMillis(),
    var isOutMessage: Boolean = true,
    var avatarImageUrl: String? = null,
    var name: String? = null,
    var attachment: Attachment? = null,
    var location: Location? = null,
    var redPacketMessage: RedPacketMessage? = null,
    var transferAccountsMessage: TransferAccountsMessage? = null,
    var takeRedPacketMessage: TakeRedPacketMessage? = null,
    var receiptMessage: ReceiptMessage? = null,
    var takeReceiptMessage: TakeReceiptMessage? = null,
    var vCardMessage: VCardMessage? = null,
    var isPlayVoice: Boolean = false,
    var callRecords: CallRecords? = null,
    var messageType: Int = 1,
    var status: Int = MessageStatus.Sending.ordinal,
    var conversationType: Int = Conversation.ConversationType.Single.ordinal,
    var uid: String?,
    var message: cn.wildfirechat.message.Message? = null,
    var isTranslate: Boolean? = false,
    var translateContent: String? = null,
    var recallMessageId: Long? = null,
    var extras: String? = null,
    var thumbUrl: String? = null,
    var quoteMessage: QuoteMessage? = null,
    var miniAppMessage: MiniAppMessage? = null,
    var channelNewsMessages: MutableList<ChannelNewsMessage>? = null,
    val momentMessage: MomentMessage? = null,
    val nearbyMessage: NearbyMessage? = null,
) {
    /**
     * Resolved each time an instance is constructed, through TmmChatManager.instance.context, so
     * that instance must exist before any TmmMessage is created. Because it is declared in the
     * body, it is not part of copy, the component functions or toString.
     */
    val messageDao =
        TmmDatabase.getDatabase(TmmChatManager.instance.context)
            .dao


    /**
     * Outgoing messages use the attachment's videoCover and incoming ones its url. A missing
     * attachment or field gives an empty string rather than null.
     */
    fun getMediaCoverUrl(): String {
        return if (isOutMessage) attachment?.videoCover ?: "" else attachment?.url ?: ""
    }

    /**
     * Uses the same direction split as getMediaCoverUrl, taking filePath for outgoing messages and
     * url for incoming ones.
     */
    fun getMediaFilePath(): String {
        return if (isOutMessage) attachment?.filePath ?: "" else attachment?.url ?: ""
    }


    fun isCallRecordType(): Boolean {
        return messageType in arrayOf(
            1008,
            1010,
        )
    }


    fun isVideoCall(): Boolean {
        return messageType == 1007
    }

    /**
     * True only when exactly one news item is attached to a type 3001 message. An empty or null
     * list makes both this and isMultiChannelNews false.
     */
    fun isSingleChannelNews(): Boolean {
        return  channelNewsMessages?.size == 1 && messageType == 3001
    }

    fun isMultiChannelNews(): Boolean {
        // The elvis operator binds tighter than the comparison, so a null list counts as size 0
        // and the test reads (size ?: 0) > 1.
        return  channelNewsMessages?.size ?: 0 > 1 && messageType == 3001
    }


    /**
     * Some of these codes also belong to other predicates: 109 to 112 are transfer codes, and 1002
     * and 1005 are the take-red-packet and take-receipt codes. Those messages are therefore system
     * messages too, and canRecall refuses them.
     */
    fun isSystemMessage(): Boolean {
        return messageType in arrayOf(
            0,
            90,
            100,
            104,
            105,
            106,
            107,
            108,
            109,
            110,
            111,
            112,
            117,
            113,
            114,
            115,
            1002,
            1005,
            80,
        )
    }

    fun isCallMessage(): Boolean {
        return messageType in arrayOf(
            1,
            1007
        )
    }


    fun isGroupConversation(): Boolean {
        return conversationType == Conversation.ConversationType.Group.ordinal
    }

    fun isTransferType(): Boolean {
        return messageType in arrayOf(
            109,
            110,
            111,
            112,
        )
    }

    fun isSecretType(): Boolean {
        return messageType == 106
    }

    /**
     * Code 1012 counts as nearby with no payload check, unlike isNearbyMessageType, which needs
     * code 4002 and a non-null nearbyMessage.
     */
    fun isNearbyType(): Boolean {
        return messageType in arrayOf(
            1012,
        )
    }

    /**
     * The code alone is not enough here: a type 1015 message with a null miniAppMessage is not a
     * mini app.
     */
    fun isMiniAppType(): Boolean {
        return miniAppMessage != null && messageType in arrayOf(
            1015
        )
    }

    fun isMomentMessageType(): Boolean {
        return momentMessage != null && messageType in arrayOf(
            4001
        )
    }

    fun isNearbyMessageType(): Boolean {
        return nearbyMessage != null && messageType in arrayOf(
            4002,
        )
    }

    /**
     * The status checks compare against MessageStatus ordinals, so an integer that is no ordinal
     * of that enum makes each of them false.
     */
    fun isSending(): Boolean {
        return status == MessageStatus.Sending.ordinal
    }

    fun isReaded(): Boolean {
        return status == MessageStatus.Readed.ordinal
    }



    fun isReceiptType(): Boolean {
        return messageType == 1004 && receiptMessage != null
    }

    /**
     * Both 1001 and 1014 count as red packet codes, but only when redPacketMessage is present. A
     * 1001 message without it is not a red packet for canRecall.
     */
    fun isRedPacketType(): Boolean {
        return (messageType == 1001 || messageType == 1014) && redPacketMessage != null
    }

    fun isSendFailed(): Boolean {
        return status == MessageStatus.Send_Failure.ordinal
    }

    fun canForward(): Boolean {
        return (isCallRecordType() || isMessageStatusNotice() || isVCardType() || isCallMessage() || isNearbyType() || isMiniAppType() || isSingleChannelNews() || isMomentMessageType() || isNearbyMessageType()) && (if (isOutMessage) isSent() || isReaded() else true) && !isVideoCall()
    }

    fun isSent(): Boolean {
        return status == MessageStatus.Sent.ordinal
    }

    fun canReply(): Boolean {
        return (isCallRecordType() || isMessageStatusNotice() || isCallMessage() || isNearbyType() || isMiniAppType() || isMomentMessageType() || isNearbyMessageType()) && (if (isOutMessage) isSent() || isReaded() else true) && !isVideoCall()
    }

    fun isTakeReceiptType(): Boolean {
        return messageType == 1005 && takeReceiptMessage != null
    }

    fun canCopy(): Boolean {
        return isOutMessage && (isCallRecordType() || isRevokedNotice() || isMessageStatusNotice() || isVCardType() || isCallMessage() || isNearbyType() || isVideoCall() || isMiniAppType() || isMomentMessageType() || isNearbyMessageType()) && (isSent() || isReaded())
    }

    /**
     * Only plain text (type 1) with a body can be translated.
     */
    fun canTranslate(): Boolean {
        return messageType == 1 && !messageBody.isNullOrEmpty()
    }

    /**
     * Own messages that reached the server can be recalled, except money and notice messages.
     */
    fun canRecall(): Boolean {
        // For example, an outgoing type 1 message in Sent status passes every check, while the
        // same message still in Sending status does not.
        return isOutMessage && (isSent() || isReaded()) && !isRedPacketType() && !isTransferAccountsType() && !isReceiptType() && !isSystemMessage()
    }

    fun isTakeRedPacketType(): Boolean {
        return messageType == 1002 && takeRedPacketMessage != null
    }

    fun isAudioCall(): Boolean {
        return isCallMessage() && !isVideoCall()
    }

    fun isTransferAccountsType(): Boolean {
        return (messageType == 1003 || messageType == 1013)
                && transferAccountsMessage != null
    }

    fun isVCardType(): Boolean {
        return messageType == 1006 && vCardMessage != null
    }

    fun isMessageStatusNotice(): Boolean {
        return messageType == 1009
    }

    fun isRevokedNotice(): Boolean {
        return messageType == 1011
    }

    /**
     * Returns a path without waiting for any download. It tries, in order, the attachment's
     * filePath if that file exists, then the path stored for this messageId, then the remote url,
     * and finally an empty string.
     */
    suspend fun getLocalVoicePath(): String {


        if (FileUtils.isFileExists(attachment?.filePath)) {
            return attachment?.filePath ?: ""
        }
        val localAttachment = messageDao.findByMessageId(messageId)

        // Download the voice file in the background when no local copy is available
        if (localAttachment == null || !FileUtils.isFileExists(localAttachment.path)) {
            // The worker receives the remote url, the messageId and the attachment type under the
            // keys url, msgId and type. Nothing here waits for the work to finish.
            val request = OneTimeWorkRequest.Builder(VoiceDownloadWorker::class.java).apply {
                val builder = Data.Builder()
                builder.putString("url", attachment?.url)
                builder.putLong("msgId", messageId)
                builder.putInt("type", attachment?.type!!)
                setInputData(builder.build())
            }.build()
            val workManager = WorkManager.getInstance(TmmChatManager.instance.context)
            workManager.enqueue(request)
        }
        // When a row exists, its path is returned even if the file is still missing. The remote
        // url is used only when there is no row.
        return localAttachment?.path ?: attachment?.url ?: ""
    }

    /**
     * Two messages match when their underlying message's messageUid values are equal and set, or
     * their messageIds are equal. A messageUid of 0 is not yet assigned, so it matches nothing.
     * hashCode uses messageId alone: each stored message has one messageId and one messageUid, so
     * messages that match share it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        other as TmmMessage
        // A null underlying message is read as messageUid 0, so such a message can match only by
        // messageId.
        val messageUid = message?.messageUid ?: 0L
        // For example, messageIds 5 and 7 whose underlying messages both have messageUid 900 are
        // equal, while messageIds 5 and 7 with messageUid 0 are not.
        return messageId == other.messageId || (messageUid != 0L && messageUid == other.message?.messageUid)
    }

    override fun hashCode(): Int {
        return messageId.hashCode()
    }

    /**
     * Prints the constructor properties in declaration order, with channelNewsMessages under the
     * label channelNewsMessage.
     */
    override fun toString(): String {
        return "TmmMessage(" +
                "messageId=$messageId, " +
                "messageBody=$messageBody, " +
                "hasTime=$hasTime, " +
                "createTime=$createTime, " +
                "isOutMessage=$isOutMessage, " +
                "avatarImageUrl=$avatarImageUrl, " +
                "name=$name, " +
                "attachment=$attachment, " +
                "location=$location, " +
                "redPacketMessage=$redPacketMessage, " +
                "transferAccountsMessage=$transferAccountsMessage, " +
                "takeRedPacketMessage=$takeRedPacketMessage, " +
                "receiptMessage=$receiptMessage, " +
                "takeReceiptMessage=$takeReceiptMessage, " +
                "vCardMessage=$vCardMessage, " +
                "isPlayVoice=$isPlayVoice, " +
                "callRecords=$callRecords, " +
                "messageType=$messageType, " +
                "status=$status, " +
                "conversationType=$conversationType, " +
                "uid=$uid, " +
                "message=$message, " +
                "isTranslate=$isTranslate, " +
                "translateContent=$translateContent, " +
                "recallMessageId=$recallMessageId, " +
                "extras=$extras, "+
                "thumbUrl=$thumbUrl, " +
                "quoteMessage=$quoteMessage, " +
                "miniAppMessage=$miniAppMessage, " +
                "channelNewsMessage=$channelNewsMessages, "+
                "momentMessage=$momentMessage, " +
                "nearbyMessage=$nearbyMessage" +
                ")"
    }

}
