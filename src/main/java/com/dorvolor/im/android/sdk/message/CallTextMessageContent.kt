/*
 * A persisted, counted text content of type 1007 that can carry a CallRecords object. The text
 * goes into the payload's searchable and push content, and the call record is serialized as UTF-8
 * JSON in the binary content. Mention type and targets pass through the payload unchanged.
 * Parcelling writes only the text and the record, so mention data does not survive a Parcel round
 * trip.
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

@ContentTag(type = 1007, flag = PersistFlag.Persist_And_Count)
class CallTextMessageContent(var content: String? = null, var callRecords: CallRecords? = null) :
    MessageContent() {

    override fun decode(payload: MessagePayload?) {
        // Requires a non-null payload; the !! throws otherwise.
        content = payload!!.searchableContent
        mentionedType = payload.mentionedType
        this.mentionedTargets = payload.mentionedTargets
        // With no binary content, callRecords keeps its current value instead of being reset to
        // null.
        payload.binaryContent?.let { bytes ->
            this.callRecords = GsonUtils.fromJson(String(bytes, Charsets.UTF_8), CallRecords::class.java)
        }

    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = this.content
        payload.pushContent = this.content
        payload.mentionedType = this.mentionedType
        payload.mentionedTargets = this.mentionedTargets
        payload.binaryContent =
            this.callRecords?.let { GsonUtils.toJson(it).toByteArray(Charsets.UTF_8) }
        return payload
    }

    override fun digest(message: Message?): String? {
        return content
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        // A presence flag of 1 or 0 comes before the nested record, matching the readInt check in
        // createFromParcel.
        if (callRecords != null) {
            parcel.writeInt(1)
            callRecords?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CallTextMessageContent> {
        override fun createFromParcel(parcel: Parcel): CallTextMessageContent {
            val content = parcel.readString()
            val callRecords = if (parcel.readInt() != 0) CallRecords.CREATOR.createFromParcel(parcel) else null
            return CallTextMessageContent(content, callRecords)
        }

        override fun newArray(size: Int): Array<CallTextMessageContent?> {
            return arrayOfNulls(size)
        }

    }

}
