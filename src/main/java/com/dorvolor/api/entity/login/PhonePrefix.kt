/*
 * Versioned list of phone-prefix countries, parsed from JSON by Gson and passed between components
 * as a Parcelable. ver is written before the list and read back first.
 */
package com.dorvolor.api.entity.login

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class PhonePrefix(
    @SerializedName(value = "ver")
    val ver: Int,
    @SerializedName(value = "list")
    val list: List<CountryEntity>?
) : Parcelable {
    /**
     * writeTypedList marks a null list, so createTypedArrayList, given CountryEntity's creator,
     * restores it as null rather than as an empty list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ver)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhonePrefix> {
        override fun createFromParcel(parcel: Parcel): PhonePrefix {
            return PhonePrefix(parcel)
        }

        override fun newArray(size: Int): Array<PhonePrefix?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.createTypedArrayList(CountryEntity)
    )
}
