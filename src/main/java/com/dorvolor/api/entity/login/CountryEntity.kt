/*
 * Holds a country's id, name and numeric code from JSON and moves them through a Parcel.
 * countryCode adds a plus sign to the code, and toString gives the name for display.
 */
package com.dorvolor.api.entity.login

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

// 国家
@Keep
class CountryEntity(@SerializedName("_id") val id : String?, @SerializedName("name") val name : String?, @SerializedName("code") val code : Int) : Parcelable {
    /**
     * The read order must match writeToParcel: id, then name, then code.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt()
    )

    val countryCode:String
        get() {
            // For a code of 86, this gives "+86".
            return "+$code"
        }

    override fun toString(): String {
        // A null name falls back to Object's default text.
        return name?:super.toString()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeInt(code)
    }

    companion object CREATOR : Parcelable.Creator<CountryEntity> {
        override fun createFromParcel(source: Parcel): CountryEntity = CountryEntity(source)
        override fun newArray(size: Int): Array<CountryEntity?> = arrayOfNulls(size)
    }
}
