/*
 * Carries a TakeRedPacketMessage as chat content. encode puts content into both the searchable and
 * push text and stores the message as UTF-8 Gson JSON in the binary content; decode reads those
 * back. For Parcels, writeToParcel writes the content string, then 1 plus the message's fields, or
 * just 0. createFromParcel reads them in the same order, so both sides must change together.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.MessagePayload
import cn.wildfirechat.message.core.PersistFlag
import com.blankj.utilcode.util.GsonUtils

/**
 * Tag type 1002 is distinct from the 1005 and 1006 of the sibling content classes.
 */
@ContentTag(type = 1002, flag = PersistFlag.Persist_And_Count)
class TakeRedPacketMessageContent constructor(var content: String?, @JvmField var message: TakeRedPacketMessage?) : MessageContent() {
    override fun decode(payload: MessagePayload) {
        content = payload.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        // A payload without binary content leaves the existing message untouched, for example the
        // null set by the no-argument constructor.
        if (payload.binaryContent != null) {
            val msgStr = String(payload.binaryContent, Charsets.UTF_8)
            message = GsonUtils.fromJson(msgStr, TakeRedPacketMessage::class.java)
        }
    }

    /**
     * Returns content regardless of the message passed in.
     */
    override fun digest(message: Message?): String? {
        return content
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        // When message is null, binaryContent is set to null.
        val data = message?.run {
            val jsonStr: String? = GsonUtils.toJson(this)
            jsonStr?.run {
                jsonStr.toByteArray(Charsets.UTF_8)
            }
        }
        payload.binaryContent = data
        return payload
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // 1 marks that a message follows, 0 that none does
        if(message != null){
            dest.writeInt(1)
            message!!.writeToParcel(dest,0)
        }else{
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TakeRedPacketMessageContent> = object : Parcelable.Creator<TakeRedPacketMessageContent> {
            // The string is read before the flag because Kotlin evaluates arguments in order,
            // mirroring writeToParcel.
            override fun createFromParcel(stream: Parcel): TakeRedPacketMessageContent {
                return TakeRedPacketMessageContent(stream.readString(),
                    if (stream.readInt() != 0) TakeRedPacketMessage.CREATOR.createFromParcel(stream) else null)
            }

            override fun newArray(size: Int): kotlin.Array<TakeRedPacketMessageContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Builds an empty instance with both fields null, ready for decode.
     */
    constructor():this(null, null)
}
