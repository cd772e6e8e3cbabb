/*
 * Carries a text plus an optional ReceiptMessage as message content type 1004, flagged
 * Persist_And_Count. encode puts the text into both the searchable and push fields and the receipt
 * into the binary field as UTF-8 Gson JSON. decode reverses this. Parcel writing and the nested
 * creator share one field order: the text, then a 0/1 presence flag, then the receipt's own parcel
 * data.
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

@ContentTag(
    type = 1004,
    flag = PersistFlag.Persist_And_Count,
)
class ReceiptMessageContent(var content: String?, var receipt: ReceiptMessage?) : MessageContent() {
    constructor() : this(null, null)

    override fun decode(payload: MessagePayload) {
        content = payload.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        // When the payload has no binary bytes, receipt keeps whatever value it already had rather
        // than being set to null.
        payload.binaryContent?.let {
            receipt = GsonUtils.fromJson(String(it, Charsets.UTF_8), ReceiptMessage::class.java)
        }
    }

    override fun digest(message: Message?): String? {
        return content
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        payload.binaryContent = receipt?.let { GsonUtils.toJson(it).toByteArray(Charsets.UTF_8) }
        return payload
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // The 0/1 int tells createFromParcel whether receipt data follows, so the flag must be
        // written before the receipt and read before it.
        if (null != receipt) {
            dest.writeInt(1)
            receipt!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class ReceiptMessageContentCreator : Parcelable.Creator<ReceiptMessageContent> {
        override fun createFromParcel(source: Parcel): ReceiptMessageContent {
            return ReceiptMessageContent(
                source.readString(),
                if (source.readInt() != 0) ReceiptMessage.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<ReceiptMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptMessageContent> = ReceiptMessageContentCreator()
    }
}
