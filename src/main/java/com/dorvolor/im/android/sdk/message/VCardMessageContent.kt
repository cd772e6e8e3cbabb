/*
 * Carries a VCardMessage as chat content. encode sets content as both the searchable and push text
 * and writes the message as UTF-8 Gson JSON into the binary content; decode restores both.
 * Parcelling writes the content string, a 0/1 flag, and then the message's fields only when the
 * flag is 1. createFromParcel depends on exactly that order.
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
 * Tag type 1006 separates this content from the 1002 and 1005 classes alongside it.
 */
@ContentTag(type = 1006, flag = PersistFlag.Persist_And_Count)
class VCardMessageContent constructor(var content: String?, @JvmField var message: VCardMessage?) : MessageContent() {
    override fun decode(payload: MessagePayload) {
        content = payload.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        // Without binary content, message is not reset and keeps its earlier value.
        if (payload.binaryContent != null) {
            val msgStr = String(payload.binaryContent, Charsets.UTF_8)
            message = GsonUtils.fromJson(msgStr, VCardMessage::class.java)
        }
    }

    /**
     * The preview is always content; the message parameter is not consulted.
     */
    override fun digest(message: Message?): String? {
        return content
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.mentionedType = mentionedType
        payload.pushContent = content
        payload.mentionedTargets = mentionedTargets
        // A null message leaves binaryContent null.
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
        val CREATOR: Parcelable.Creator<VCardMessageContent> = object : Parcelable.Creator<VCardMessageContent> {
            // The content string is read first and the flag second, since arguments evaluate left
            // to right; this matches writeToParcel.
            override fun createFromParcel(stream: Parcel): VCardMessageContent {
                return VCardMessageContent(stream.readString(),
                    if (stream.readInt() != 0) VCardMessage.CREATOR.createFromParcel(stream) else null)
            }

            override fun newArray(size: Int): kotlin.Array<VCardMessageContent?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Leaves content and message null until decode or a parcel supplies them.
     */
    constructor(): this(null, null)
}
