/*
 * Wraps a single text as message content type 2017 with the Transparent flag. encode copies the
 * text to both content and pushContent, decode reads it back from content, and the parcel form
 * holds only that one string.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.Message
import cn.wildfirechat.message.MessageContent
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.MessagePayload
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(
    type = 2017,
    flag = PersistFlag.Transparent,
)
class ReceiveMoneyMessageContent : MessageContent {
    var text: String

    /**
     * The no-argument form starts with an empty text, which decode later overwrites.
     */
    constructor() : this("") {}

    constructor(text: String) {
        this.text = text
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.content = text
        payload.pushContent = text
        return payload
    }

    override fun decode(payload: MessagePayload?) {
        // A null payload or null content decodes to an empty string, so text never holds null.
        text = if (payload?.content == null) "" else payload.content
    }

    override fun digest(message: Message?): String {
        return text
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }

    class ReceiveMoneyMessageContentCreator : Parcelable.Creator<ReceiveMoneyMessageContent> {
        override fun createFromParcel(source: Parcel): ReceiveMoneyMessageContent {
            // The !! relies on writeToParcel having written the non-null text field; a null string
            // here would throw.
            return ReceiveMoneyMessageContent(source.readString()!!)
        }

        override fun newArray(size: Int): Array<ReceiveMoneyMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiveMoneyMessageContent> = ReceiveMoneyMessageContentCreator()
    }
}
