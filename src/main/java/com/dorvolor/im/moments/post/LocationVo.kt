/*
 * Holds a picked location's place name, address, coordinates and selection flag, and moves it
 * between Android components through a Parcel. The Parcel constructor must read fields in the same
 * order writeToParcel writes them: place, address, latitude, longitude, then the flag byte. The
 * platform rebuilds instances through the static CREATOR field.
 */
package com.dorvolor.im.moments.post

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class LocationVo(
    var place: String? = "",
    var address: String? = "",
    var latitude: Double = 0.toDouble(),
    var longitude: Double = 0.toDouble(),
    var isSelected: Boolean = false
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readByte() != 0.toByte()
    )

    fun toJSON(): String {
        // The "address" key is filled from place, not address. JSONObject.quote escapes the text
        // and turns a null place into an empty quoted string.
        return "{\"la\":$latitude,\"lo\":$longitude,\"address\":${JSONObject.quote(place)}}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(place)
        dest.writeString(address)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        // The flag is stored as byte 1 or 0, and the Parcel constructor reads it back as any
        // non-zero byte.
        dest.writeByte((if (isSelected) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    class LocationCreator : Parcelable.Creator<LocationVo> {

        override fun createFromParcel(source: Parcel): LocationVo {
            return LocationVo(source)
        }

        override fun newArray(size: Int): Array<LocationVo?> {
            return arrayOfNulls(size)
        }
    }
    companion object {

        @JvmField
        val CREATOR = LocationCreator()
    }
}
