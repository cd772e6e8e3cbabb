/*
 * Carries a TakeReceiptMessage as chat message content. encode copies content into the searchable
 * and push text and serializes the message to UTF-8 JSON in the payload's binary content, and
 * decode reverses both with Gson. The same two fields also travel through Android Parcels. There,
 * writeToParcel and CREATOR.createFromParcel must agree on the order: the content string, a 0/1
 * presence flag, then the message's own fields.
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
 * Type 1005 is the tag this content is registered under; it differs from the 1002 and 1006 used by
 * the other content classes here.
 */
@ContentTag(type = 1005, flag = PersistFlag.Persist_And_Count)
class TakeReceiptMessageContent
(var content: String?, @JvmField var message: TakeReceiptMessage?) : MessageContent() {
    override fun decode(payload: MessagePayload) {
        content = payload.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        // With no binary content, message keeps whatever value it held before decode.
        if (payload.binaryContent != null) {
            val msgStr = String(payload.binaryContent, Charsets.UTF_8)
            message = GsonUtils.fromJson(msgStr,TakeReceiptMessage::class.java)
        }
    }

    // The message argument is ignored; the preview is content and may be null.
    override fun digest(message: Message?): String? {
        return content
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        // A null message gives null binary content, not an empty array.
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
        if(message != null) {
            dest.writeInt(1)
            message!!.writeToParcel(dest,0)
        }else{
            dest.writeInt(0)
        }
    }

    // Leaves both fields null so decode or a parcel can fill them later.
    constructor() : this(null,null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TakeReceiptMessageContent> = object : Parcelable.Creator<TakeReceiptMessageContent> {
            override fun createFromParcel(stream: Parcel): TakeReceiptMessageContent {
                // Arguments are evaluated left to right, so the string is read before the flag,
                // matching writeToParcel.
                return TakeReceiptMessageContent(stream.readString(),
                    if (stream.readInt() != 0) TakeReceiptMessage.CREATOR.createFromParcel(stream) else null)
            }

            override fun newArray(size: Int): kotlin.Array<TakeReceiptMessageContent?> {
                return arrayOfNulls(size)
            }
        }
    }

}
