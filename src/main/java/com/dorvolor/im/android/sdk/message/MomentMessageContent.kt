/*
 * Chat message content of type 4001 wrapping a MomentMessage. encode stores the text as searchable
 * and push content and the post as UTF-8 JSON; decode restores text, mentions and post. The parcel
 * form holds only the text, a 0/1 flag and the post, read back by CREATOR in that order.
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

@ContentTag(type = 4001, flag = PersistFlag.Persist_And_Count)
class MomentMessageContent() : MessageContent() {

    var content: String? = null
    var message: MomentMessage? = null

    constructor(content: String?, message: MomentMessage?): this() {
        this.content = content
        this.message = message
    }

    override fun encode(): MessagePayload? {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        payload.binaryContent = if (message != null) GsonUtils.toJson(message).toByteArray(
            Charsets.UTF_8
        ) else null
        return payload
    }

    override fun decode(payload: MessagePayload?) {
        // Requires a non-null payload, since the assertion throws on null; pushContent is not read
        // back.
        content = payload!!.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        payload.binaryContent?.let {
            // Unlike the mini app content, parse errors are not caught here and reach the caller;
            // without binary content, message keeps its current value.
            message = GsonUtils.fromJson(String(payload.binaryContent, Charsets.UTF_8), MomentMessage::class.java)
        }
    }

    override fun digest(message: Message?): String? {
        return content
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // The marker lets CREATOR skip the post fields when message is null.
        if (message != null) {
            dest.writeInt(1)
            message!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MomentMessageContent> = object : Parcelable.Creator<MomentMessageContent> {
            override fun createFromParcel(`in`: Parcel): MomentMessageContent? {
                return MomentMessageContent(`in`.readString(),
                    if (`in`.readInt() != 0) MomentMessage.CREATOR.createFromParcel(`in`) else null)
            }

            override fun newArray(size: Int): Array<MomentMessageContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
