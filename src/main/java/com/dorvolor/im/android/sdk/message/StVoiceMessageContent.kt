/*
 * Voice message content type 1011 on top of StMediaMessageContent, which performs payload encoding
 * and decoding. Only the parcel form is added here: the text, then a 0/1 attachment flag, then the
 * attachment's own parcel data. The nested creator reads them back in that order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(
    type = 1011,
    flag = PersistFlag.Persist_And_Count,
)
class StVoiceMessageContent : StMediaMessageContent {
    /**
     * These replace the base properties with fields of this class. The base encode and decode read
     * them virtually, so the constructor must also set them after super.
     */
    override var content: String
    override var attachment: Attachment?

    constructor(content: String, attachment: Attachment?) : super(content, attachment) {
        this.content = content
        this.attachment = attachment
    }
    constructor() : this("", null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // The reader depends on this 0/1 flag to decide whether attachment data follows the text.
        if (null != attachment) {
            dest.writeInt(1)
            attachment!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class StVoiceMessageContentCreator : Parcelable.Creator<StVoiceMessageContent> {
        override fun createFromParcel(source: Parcel): StVoiceMessageContent {
            return StVoiceMessageContent(
                source.readString()!!,
                if (source.readInt() != 0) Attachment.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<StVoiceMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StVoiceMessageContent> = StVoiceMessageContentCreator()
    }
}
