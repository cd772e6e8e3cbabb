/*
 * One news item made of an image URL, a link URL and a title, all non-null, parcelled as three
 * strings in that order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class ChannelNewsMessage(var imageUrl: String, var linkUrl: String, var title: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match the three reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(linkUrl)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<ChannelNewsMessage> {
        override fun createFromParcel(parcel: Parcel): ChannelNewsMessage {
            val imageUrl = parcel.readString()
            val linkUrl = parcel.readString()
            val title = parcel.readString()
            // A null string read from the Parcel throws here, because every field is declared
            // non-null.
            return ChannelNewsMessage(imageUrl!!, linkUrl!!, title!!)
        }

        override fun newArray(size: Int): Array<ChannelNewsMessage?> {
            return arrayOfNulls(size)
        }
    }
}
