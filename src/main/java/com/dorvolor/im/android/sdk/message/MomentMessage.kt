/*
 * Parcelable record for a moment post: sender details, a type code for image or video, optional
 * text and a list of URLs. writeToParcel and MomentMessageCreator share one field order, with the
 * list last.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class MomentMessage(
    var _id: String,
    var avatar: String?,
    var senderId: String,
    var senderName: String,
    var type: Int = TYPE_IMAGE, //0 图片 1视频
    var content: String? = null,
    var url: List<String>? = null
) : Parcelable {

    /**
     * True only for type 0; any other code, including values besides TYPE_VIDEO, counts as not an
     * image.
     */
    val isImage: Boolean
        get() = type == TYPE_IMAGE


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(avatar)
        dest.writeString(senderId)
        dest.writeString(senderName)
        dest.writeInt(type)
        dest.writeString(content)
        dest.writeStringList(url)
    }

    class MomentMessageCreator : Parcelable.Creator<MomentMessage> {
        override fun createFromParcel(source: Parcel): MomentMessage {
            // A null _id, senderId or senderName in the parcel makes the assertions throw; a null
            // url list comes back as null.
            return MomentMessage(source.readString()!!, source.readString(), source.readString()!!, source.readString()!!,
                source.readInt(), source.readString(), source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<MomentMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1

        @JvmField
        val CREATOR = MomentMessageCreator()
    }
}
