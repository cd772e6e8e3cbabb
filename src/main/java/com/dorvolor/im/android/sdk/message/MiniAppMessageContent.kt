/*
 * Chat message content of type 1015 that carries a MiniAppMessage. encode puts the text into
 * searchable and push content and the card into UTF-8 JSON bytes; decode reverses this, and digest
 * shows the text. Parcel writing stores the text, then a 0/1 flag, then the card, which CREATOR
 * reads back in that order.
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

@ContentTag(type = 1015, flag = PersistFlag.Persist_And_Count)
class MiniAppMessageContent :MessageContent {

    var message: MiniAppMessage? = null
    var content: String? = null

    constructor(content: String?, message: MiniAppMessage?) {
        this.content = content
        this.message = message
    }

    /**
     * A null payload leaves every field unchanged. Malformed JSON in binaryContent is printed and
     * swallowed, so message keeps its previous value, which is null for a fresh object.
     */
    override fun decode(payload: MessagePayload?) {
        payload?.let {
            pushContent = payload.pushContent
            content = payload.searchableContent
            mentionedType = payload.mentionedType
            mentionedTargets = payload.mentionedTargets
            payload.binaryContent?.let {
                try {
                    message = GsonUtils.fromJson(String(payload.binaryContent, Charsets.UTF_8), MiniAppMessage::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun digest(message: Message?): String? {
        return content;
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.mentionedType = mentionedType
        // Push text is always the same as the searchable content; decode reads pushContent back
        // separately.
        payload.pushContent = content
        payload.mentionedTargets = mentionedTargets
        // With no card, binaryContent is null, and decode then leaves message untouched.
        payload.binaryContent = if (message != null) GsonUtils.toJson(message).toByteArray(
            Charsets.UTF_8
        ) else null
        return payload
    }

    constructor() {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // Only content and the card are written; the 1 or 0 marker tells CREATOR whether card
        // fields follow.
        if (message != null) {
            dest.writeInt(1)
            message!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MiniAppMessageContent> = object : Parcelable.Creator<MiniAppMessageContent> {
            override fun createFromParcel(`in`: Parcel): MiniAppMessageContent? {
                return MiniAppMessageContent(`in`.readString(),
                    if (`in`.readInt() != 0) MiniAppMessage.CREATOR.createFromParcel(`in`) else null)
            }

            override fun newArray(size: Int): Array<MiniAppMessageContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
