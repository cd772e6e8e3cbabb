/*
 * Carries a city's id and name from JSON, where the id comes under "_id", and passes them between
 * Android components as a Parcelable.
 */
package com.dorvolor.api.entity.area

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

// 城市
class AreaCityEntity(@SerializedName("_id") val id : String?, val name : String?): Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them: id first, then name.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AreaCityEntity> {
        override fun createFromParcel(source: Parcel): AreaCityEntity = AreaCityEntity(source)
        override fun newArray(size: Int): Array<AreaCityEntity?> = arrayOfNulls(size)
    }
}
