/*
 * Parcelable holder for a coordinate pair, an address and a thumbnail URL; writeToParcel and
 * LocationCreator must keep the same field order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Location(
    var longitude: Double,
    var latitude: Double,
    var address: String,
    var thumbnailUrl:String
    ):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(longitude)
        dest.writeDouble(latitude)
        dest.writeString(address)
        dest.writeString(thumbnailUrl)
    }

    class LocationCreator : Parcelable.Creator<Location> {
        override fun createFromParcel(source: Parcel): Location {
            // Reads back in write order: longitude, then latitude, then both strings; a null
            // string read here becomes an empty string instead of failing.
            return Location(source.readDouble(), source.readDouble(), source.readString() ?: "", source.readString() ?: "")
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = LocationCreator()
    }
}
