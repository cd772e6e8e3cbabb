/*
 * Describes one conversation row for a list: identity, counts, last-message preview and state,
 * plus the underlying Conversation and MessageContent. The derived flags compare stored ints with
 * MessageDirection, MessageStatus and ConversationType ordinals, or with fixed content-type
 * numbers. Equality is by conversationId alone. writeToParcel and Creator must keep every field in
 * the same order.
 */
package com.dorvolor.im.sdk.message

import android.os.Parcel
import android.os.Parcelable

import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.core.MessageDirection
import cn.wildfirechat.message.core.MessageStatus
import cn.wildfirechat.model.Conversation

import com.dorvolor.im.android.sdk.message.CallRecords
import com.dorvolor.im.android.sdk.message.CallTextMessageContent
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessage
import com.dorvolor.im.android.sdk.message.TakeRedPacketMessageContent

/**
 * outMessage and status default to the Send and Sending ordinals, so a row built without them
 * counts as outgoing but as neither sent, read nor failed.
 */
data class TmmConversation(
    val conversationId: String,
    val conversationType: Int,
    val name: String,
    val dateCreated: Long = 0,
    val dateUpdated: Long = 0,
    val membersCount: Int = 0,
    val unReadCount: Int = 0,
    val lastMessage: String = "",
    val avatarUrl: String = "",
    val outMessage: Int? = MessageDirection.Send.ordinal,
    val status: Int? = MessageStatus.Sending.ordinal,
    val conversation: Conversation,
    val lastMessageType: Int? = 0,
    val messageContent: MessageContent? = null,
    val isMute: Boolean = false,
    val isStick: Boolean = false,
    val sender: String? = null,
    var defaultDisplayDate: String? = null
) : Parcelable {

    /**
     * The smart cast works because messageContent is a val; any content other than
     * CallTextMessageContent, including null, gives null.
     */
    val callRecords: CallRecords?
        get() {
            return when (messageContent) {
                is CallTextMessageContent -> messageContent.callRecords
                else -> null
            }
        }

    /**
     * conversationType must hold a ConversationType ordinal for this comparison to mean anything.
     */
    val isGroup: Boolean
        get() {
            return conversationType == Conversation.ConversationType.Group.ordinal
        }

    /**
     * A null lastMessageType returns false straight from inside the when subject. Otherwise only
     * the listed numbers pass; for example, 1002 gives true and 1003 gives false.
     */
    val isDisplayable: Boolean
        get() {
            // Known content types of the last message
            return when (lastMessageType ?: return false) {
                0, 90, 100, 104, 105, 106, 107, 108, 109, 110, 111, 112,
                117, 113, 114, 115, 1002, 1005 ->
                    true
                else -> false
            }
        }

    /**
     * A null outMessage compares unequal and so counts as incoming.
     */
    val isOutgoing: Boolean
        get() {
            return outMessage == MessageDirection.Send.ordinal
        }

    val isRead: Boolean
        get() {
            return status == MessageStatus.Readed.ordinal
        }

    val isSendFailed: Boolean
        get() {
            return status == MessageStatus.Send_Failure.ordinal
        }

    val isSent: Boolean
        get() {
            return status == MessageStatus.Sent.ordinal
        }

    val isTakeRedPacketType: Boolean
        get() = lastMessageType == 1002

    /**
     * Requires messageContent to be a non-null TakeRedPacketMessageContent; any other value, null
     * included, makes the cast throw. isTakeRedPacketType checks only lastMessageType, not the
     * content.
     */
    val takeRedPacketMessage: TakeRedPacketMessage?
        get() {
            val content = messageContent as TakeRedPacketMessageContent
            return content.message
        }

    /**
     * Only conversationId is compared, overriding the data class equality. Two rows with the same
     * id but different counts or previews are therefore equal and collapse in sets and map keys;
     * hashCode keeps to the same field.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as TmmConversation
        return conversationId == that.conversationId
    }

    override fun hashCode(): Int {
        return conversationId.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists only the constructor properties; derived flags such as isGroup are not included.
     */
    override fun toString(): String {
        return "TmmConversation(conversationId=$conversationId, conversationType=$conversationType, name=$name, dateCreated=$dateCreated, dateUpdated=$dateUpdated, membersCount=$membersCount, unReadCount=$unReadCount, lastMessage=$lastMessage, avatarUrl=$avatarUrl, outMessage=$outMessage, status=$status, conversation=$conversation, lastMessageType=$lastMessageType, messageContent=$messageContent, isMute=$isMute, isStick=$isStick, sender=$sender, defaultDisplayDate=$defaultDisplayDate)"
    }

    /**
     * Nullable Ints are written as a presence flag followed by the value. For example, status 2
     * writes 1 then 2, and a null status writes only 0. createFromParcel must read every field in
     * this exact order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.conversationId)
        dest.writeInt(this.conversationType)
        dest.writeString(this.name)
        dest.writeLong(this.dateCreated)
        dest.writeLong(this.dateUpdated)
        dest.writeInt(this.membersCount)
        dest.writeInt(this.unReadCount)
        dest.writeString(this.lastMessage)
        dest.writeString(this.avatarUrl)
        if (this.outMessage != null) {
            dest.writeInt(1)
            dest.writeInt(this.outMessage)
        } else {
            dest.writeInt(0)
        }
        if (this.status != null) {
            dest.writeInt(1)
            dest.writeInt(this.status)
        } else {
            dest.writeInt(0)
        }
        dest.writeParcelable(this.conversation, flags)
        if (this.lastMessageType != null) {
            dest.writeInt(1)
            dest.writeInt(this.lastMessageType ?: 0)
        } else {
            dest.writeInt(0)
        }
        // messageContent may be null here; Parcel writes a null marker, and readParcelable returns
        // null for it.
        dest.writeParcelable(this.messageContent, flags)
        dest.writeInt(if (this.isMute) 1 else 0)
        dest.writeInt(if (this.isStick) 1 else 0)
        dest.writeString(this.sender)
        dest.writeString(this.defaultDisplayDate)
    }

    class Creator : Parcelable.Creator<TmmConversation> {
        /**
         * Kotlin evaluates arguments left to right, so the reads follow the write order, and in
         * each nullable Int the flag is read before the value. The non-null strings and
         * conversation are asserted with !!, so a parcel not written by writeToParcel can throw.
         */
        override fun createFromParcel(source: Parcel): TmmConversation {
            val conversation = TmmConversation(
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readLong(),
                source.readLong(),
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                if (source.readInt() != 0) source.readInt() else null /* outMessage */,
                if (source.readInt() != 0) source.readInt() else null /* status */,
                source.readParcelable(TmmConversation::class.java.classLoader)!!,
                if (source.readInt() != 0) source.readInt() else null /* lastMessageType */,
                source.readParcelable(TmmConversation::class.java.classLoader),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readString(),
                source.readString()
            )
            return conversation
        }

        override fun newArray(size: Int): Array<TmmConversation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TmmConversation> = Creator()
    }
}
