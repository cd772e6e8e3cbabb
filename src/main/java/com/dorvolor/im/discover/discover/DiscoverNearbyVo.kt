/*
 * Holds one nearby entry (id, cover, name), filled by Gson from JSON keys of the same names. It
 * implements Parcelable so it can be passed between Android components.
 */
package com.dorvolor.im.discover.discover

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DiscoverNearbyVo(@SerializedName("id") val id: String, @SerializedName("cover") val cover: String, @SerializedName("name") val name: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DiscoverNearbyVo> {
        override fun createFromParcel(parcel: Parcel): DiscoverNearbyVo {
            return DiscoverNearbyVo(parcel)
        }

        override fun newArray(size: Int): Array<DiscoverNearbyVo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the strings in the same order writeToParcel writes them: id, cover, name. Any null
     * read becomes an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cover)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

}
