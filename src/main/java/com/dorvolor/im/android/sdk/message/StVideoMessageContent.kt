/*
 * Video message content type 1009 built on StMediaMessageContent, which handles the payload side.
 * This class adds the parcel form: the text, then a 0/1 flag, then the attachment's own parcel
 * data when present. The nested creator reads them in that same order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(
    type = 1009,
    flag = PersistFlag.Persist_And_Count,
)
class StVideoMessageContent : StMediaMessageContent {
    /**
     * The overrides carry their own storage, which the base payload code uses through the open
     * accessors, so the constructor assigns them again after calling super.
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
        // The flag written before the attachment is what the creator checks before calling
        // Attachment.CREATOR.
        if (null != attachment) {
            dest.writeInt(1)
            attachment!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class StVideoMessageContentCreator : Parcelable.Creator<StVideoMessageContent> {
        override fun createFromParcel(source: Parcel): StVideoMessageContent {
            return StVideoMessageContent(
                source.readString()!!,
                if (source.readInt() != 0) Attachment.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<StVideoMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StVideoMessageContent> = StVideoMessageContentCreator()
    }
}
