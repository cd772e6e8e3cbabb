/*
 * Chat message content of type 4002 that carries a NearbyMessage. encode copies the text into
 * searchable and push content and serialises the place to UTF-8 JSON bytes; decode reverses it,
 * and digest returns the text. Parceling keeps just the text, a presence flag and the place, which
 * CREATOR reads in the same order.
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

@ContentTag(type = 4002, flag = PersistFlag.Persist_And_Count)
class NearbyMessageContent() : MessageContent() {

    var content: String? = null
    var message: NearbyMessage? = null

    constructor(content: String?, message: NearbyMessage?): this() {
        this.content = content
        this.message = message
    }

    override fun encode(): MessagePayload? {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        // Leaving message null yields a payload without binary content, and decode then keeps
        // whatever message the object already holds.
        payload.binaryContent = if (message != null) GsonUtils.toJson(message).toByteArray(
            Charsets.UTF_8
        ) else null
        return payload
    }

    override fun decode(payload: MessagePayload?) {
        // A null payload throws here; pushContent is not restored.
        content = payload!!.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        payload.binaryContent?.let {
            // JSON parse errors are not caught and reach the caller.
            message = GsonUtils.fromJson(String(payload.binaryContent, Charsets.UTF_8), NearbyMessage::class.java)
        }
    }

    override fun digest(message: Message?): String? {
        return content
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        if (message != null) {
            dest.writeInt(1)
            message!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbyMessageContent> = object : Parcelable.Creator<NearbyMessageContent> {
            override fun createFromParcel(`in`: Parcel): NearbyMessageContent? {
                // Reads content first, then the flag written by writeToParcel; only a non-zero
                // flag makes it read a NearbyMessage.
                return NearbyMessageContent(`in`.readString(),
                    if (`in`.readInt() != 0) NearbyMessage.CREATOR.createFromParcel(`in`) else null)
            }

            override fun newArray(size: Int): Array<NearbyMessageContent?> {
                return arrayOfNulls(size)
            }
        }
    }

}
