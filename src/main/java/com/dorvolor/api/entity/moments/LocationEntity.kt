/*
 * Carries a place's address and its latitude and longitude as strings, with the coordinates bound
 * to the JSON keys "la" and "lo" by Gson, and passes it between Android components as a Parcelable
 * or Serializable.
 */
package com.dorvolor.api.entity.moments

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LocationEntity(
    val address: String,
    @SerializedName("la")
    val lat: String,
    @SerializedName("lo")
    val lon: String
) : Parcelable, Serializable {

    /**
     * Reads the three strings in the order writeToParcel writes them, and turns a null read into
     * an empty address or "0.0".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "0.0",
        parcel.readString() ?: "0.0"
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(lat)
        parcel.writeString(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocationEntity> {
        override fun createFromParcel(parcel: Parcel): LocationEntity {
            return LocationEntity(parcel)
        }
        private const val serialVersionUID: Long = 4125096758372084349L

        override fun newArray(size: Int): Array<LocationEntity?> {
            return arrayOfNulls(size)
        }
    }

}
