/*
 * Parcelable record for a mini app card with a nullable id and three required strings, written and
 * read in the same fixed order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class MiniAppMessage(
    var _id: String?, // 小程序ID
    var name: String,
    var imageUrl: String,
    var url: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(name)
        dest.writeString(imageUrl)
        dest.writeString(url)
    }

    class MiniAppMessageCreator : Parcelable.Creator<MiniAppMessage> {
        override fun createFromParcel(source: Parcel): MiniAppMessage {
            // Only the id may come back null; a null name, imageUrl or url read from the parcel
            // throws a NullPointerException through the not-null assertions.
            return MiniAppMessage(source.readString(), source.readString()!!,source.readString()!!,source.readString()!!)
        }

        override fun newArray(size: Int): Array<MiniAppMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = MiniAppMessageCreator()
    }
}
