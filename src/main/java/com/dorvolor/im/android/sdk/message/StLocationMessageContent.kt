/*
 * Location message content type 1012: a text plus an optional Location. encode puts the text into
 * the searchable and push fields, copies the mention data, and stores the location as UTF-8 Gson
 * JSON in the binary field. decode reads all of these back. The parcel form is the text, then a
 * 0/1 flag, then the location's own parcel data, read in that order by the nested creator.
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

@ContentTag(type = 1012, flag = PersistFlag.Persist_And_Count)
class StLocationMessageContent : MessageContent {
    /**
     * Unlike the media contents, content here is nullable and may stay null after decode.
     */
    var content: String?
    var location: Location?

    constructor() : this(null, null) {}
    constructor(content: String?, location: Location?) {
        this.content = content
        this.location = location
    }

    override fun encode(): MessagePayload {
        val payload = MessagePayload()
        payload.searchableContent = content
        payload.pushContent = content
        payload.mentionedType = mentionedType
        payload.mentionedTargets = mentionedTargets
        // A null location leaves binaryContent null, and decode then skips the location entirely.
        payload.binaryContent = location?.let { GsonUtils.toJson(it).toByteArray(Charsets.UTF_8) }
        return payload
    }

    override fun decode(payload: MessagePayload) {
        // A missing searchable content gives null here, with no fallback to an empty string.
        content = payload.searchableContent
        mentionedType = payload.mentionedType
        mentionedTargets = payload.mentionedTargets
        // With no binary bytes, location keeps its previous value instead of being cleared.
        payload.binaryContent?.let {
            location = GsonUtils.fromJson(String(it, Charsets.UTF_8), Location::class.java)
        }
    }

    override fun digest(message: Message?): String? {
        return content
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(content)
        // The presence flag must precede the location so the reader knows whether to call
        // Location.CREATOR.
        if (null != location) {
            dest.writeInt(1)
            location!!.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    class StLocationMessageContentCreator : Parcelable.Creator<StLocationMessageContent> {
        override fun createFromParcel(source: Parcel): StLocationMessageContent {
            return StLocationMessageContent(
                source.readString(),
                if (source.readInt() != 0) Location.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<StLocationMessageContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StLocationMessageContent> = StLocationMessageContentCreator()
    }
}
