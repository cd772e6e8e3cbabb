/*
 * Represents a filter option that Gson parses from JSON, with a selection flag that can change,
 * and lets it pass between Android components as a Parcelable. The Boolean is stored as one byte,
 * and the secondary constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.dorvolor.api.entity.discover

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class FilterEntity constructor(@SerializedName("_id") val id: String, val name: String,var isSelected:Boolean=false,val value:Int=0):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<FilterEntity> {
        override fun createFromParcel(parcel: Parcel): FilterEntity {
            return FilterEntity(parcel)
        }

        override fun newArray(size: Int): Array<FilterEntity?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * Null strings become empty here instead of failing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString()?:"",
        parcel.readByte() != 0.toByte(),
        parcel.readInt()

    )

}
