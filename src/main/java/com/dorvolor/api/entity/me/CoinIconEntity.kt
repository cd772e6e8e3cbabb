/*
 * Holds a coin icon's two image strings, max and min, which are parcelled as two strings in that
 * order.
 */
package com.dorvolor.api.entity.me

import android.os.Parcel
import android.os.Parcelable

class CoinIconEntity(
    val max: String,
    val min: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(max)
        parcel.writeString(min)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoinIconEntity> {
        override fun createFromParcel(parcel: Parcel): CoinIconEntity {
            return CoinIconEntity(parcel)
        }

        override fun newArray(size: Int): Array<CoinIconEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * orEmpty turns a null read into an empty string, since both fields are declared non-null.
     */
    constructor(source: Parcel) : this(
        max = source.readString().orEmpty(),
        min = source.readString().orEmpty()
    )
}
