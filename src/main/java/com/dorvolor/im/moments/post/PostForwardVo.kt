/*
 * Carries the details of a moment being forwarded between Android components as a Parcelable. The
 * secondary constructor reads six strings back in the same order that writeToParcel writes them,
 * and CREATOR rebuilds each instance through that constructor.
 */
package com.dorvolor.im.moments.post

import android.os.Parcel
import android.os.Parcelable

class PostForwardVo(val momentId: String?, val momentCover: String?, val momentUserName: String?, val momentContent: CharSequence?,
                    val forwardRecommendContent: CharSequence?, val parentId: String?) : Parcelable {
    /**
     * Reads must follow the write order exactly; swapping any two would shift every later value
     * into the wrong field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(momentId)
        parcel.writeString(momentCover)
        parcel.writeString(momentUserName)
        // CharSequence fields are written as plain strings, so any spans or styling are lost after
        // a trip through a parcel.
        parcel.writeString(momentContent?.toString())
        parcel.writeString(forwardRecommendContent?.toString())
        parcel.writeString(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PostForwardVo> {
        override fun createFromParcel(parcel: Parcel): PostForwardVo {
            return PostForwardVo(parcel)
        }

        override fun newArray(size: Int): Array<PostForwardVo?> {
            return arrayOfNulls(size)
        }
    }
}
