/*
 * A persisted, counted content of type 3001 that carries optional text plus a list of
 * ChannelNewsMessage items. encode puts the text into the searchable and push content and the list
 * into the binary content as UTF-8 JSON; decode reverses that. The Parcel form is the text, a
 * presence flag, a count and then each item, and createFromParcel reads them in that order.
 * Mention fields are not parcelled.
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

@ContentTag(type = 3001, flag = PersistFlag.Persist_And_Count)
class ChannelNewsMessageContent(
    var content: String? = null,
    var messages: List<ChannelNewsMessage>? = null
) : MessageContent() {

    override fun decode(payload: MessagePayload?) {
        // Requires a non-null payload; the !! throws otherwise. Without binary content, messages
        // keeps its current value.
        content = payload!!.searchableContent
        mentionedType = payload.mentionedType
        this.mentionedTargets = payload.mentionedTargets
        payload.binaryContent?.let { bytes ->
            try {
                // Payload is normally a JSON array; a single JSON object is accepted as a one-element list
                val list: List<ChannelNewsMessage> = GsonUtils.fromJson(
                    String(bytes, Charsets.UTF_8), GsonUtils.getListType(
                        ChannelNewsMessage::class.java
                    )
                )
                this.messages = list
            } catch (e: Exception) {
                this.messages = GsonUtils.fromJson(
                    String(bytes, Charsets.UTF_8), ChannelNewsMessage::class.java
                ).let { listOf(it) }
            }
        }

    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = this.content
        payload.pushContent = this.content
        payload.mentionedType = this.mentionedType
        payload.mentionedTargets = this.mentionedTargets
        payload.binaryContent =
            this.messages?.let { GsonUtils.toJson(it).toByteArray(Charsets.UTF_8) }
        return payload
    }

    override fun digest(message: Message?): String? {
        return content
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        // Example: two items write 1, then 2, then both items; a null list writes only 0. An empty
        // list writes 1 then 0 and reads back as an empty list, not as null.
        if (messages != null) {
            parcel.writeInt(1)
            parcel.writeInt(messages!!.size)
            messages?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ChannelNewsMessageContent> {
        override fun createFromParcel(parcel: Parcel): ChannelNewsMessageContent {
            val content = parcel.readString()
            val messages = if (parcel.readInt() != 0) {
                arrayListOf<ChannelNewsMessage>().apply {
                    // Reads the count written after the flag, then reads one item per loop pass.
                    var _size = parcel.readInt()
                    while (_size != 0) {
                        val value: ChannelNewsMessage? =
                            ChannelNewsMessage.CREATOR.createFromParcel(parcel)
                        // createFromParcel returns a non-null item, so each pass adds one entry.
                        value?.let { add(it) }
                        --_size
                    }
                }
            } else null
            return ChannelNewsMessageContent(content, messages)
        }

        override fun newArray(size: Int): Array<ChannelNewsMessageContent?> {
            return arrayOfNulls(size)
        }
    }
}
