/*
 * File message content type 1010 that reuses StMediaMessageContent's payload encoding of a text
 * plus Attachment JSON and adds its own parcel form. The parcel holds the text, a 0/1 presence
 * flag, then the attachment's own parcel data, which the nested creator reads back in that order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(
    type = 1010,
    flag = PersistFlag.Persist_And_Count,
)
class StFileMessageContent : StMediaMessageContent {
    /**
     * These overrides have their own backing fields, read by the base encode and decode. The
     * constructor therefore has to assign them again after super.
     */
    override var content: String
    override var attachment: Attachment?

    constructor() : this("", null)

    constructor(content: String, attachment: Attachment?) : super(content, attachment) {
        this.content = content
        this.attachment = attachment
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // The flag lets the creator know whether attachment data follows. Without it, a null
        // attachment could not be told apart on reading.
        if (null != attachment) {
            dest.writeInt(1)
            attachment!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class StFileMessageContentCreator : Parcelable.Creator<StFileMessageContent> {
        override fun createFromParcel(source: Parcel): StFileMessageContent {
            return StFileMessageContent(
                source.readString()!!,
                if (source.readInt() != 0) Attachment.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<StFileMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StFileMessageContent> = StFileMessageContentCreator()
    }
}
