/*
 * Image message content type 1008 that takes its payload encoding and decoding from
 * StMediaMessageContent and adds a parcel form. The parcel holds the text, then a 0/1 flag, then
 * the attachment's own parcel data when the flag is 1. The nested creator reads them in that same
 * order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(
    type = 1008,
    flag = PersistFlag.Persist_And_Count,
)
class StImageMessageContent : StMediaMessageContent {
    /**
     * These own backing fields replace the base class's. The base encode, decode and digest reach
     * them through the open accessors, so the constructor must set them after super.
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
        // Writing 0 for a missing attachment keeps the reader from trying to parse attachment data
        // that was never written.
        if (null != attachment) {
            dest.writeInt(1)
            attachment!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class StImageMessageContentCreator : Parcelable.Creator<StImageMessageContent> {
        override fun createFromParcel(source: Parcel): StImageMessageContent {
            return StImageMessageContent(
                source.readString()!!,
                if (source.readInt() != 0) Attachment.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<StImageMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StImageMessageContent> = StImageMessageContentCreator()
    }
}
