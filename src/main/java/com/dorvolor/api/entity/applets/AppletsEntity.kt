/*
 * Holds one applet entry that Gson parses from JSON, mapping _id, link_url and app_id to Kotlin
 * names, and lets it pass between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order.
 */
package com.dorvolor.api.entity.applets

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AppletsEntity constructor(
    @SerializedName("_id") val id: String,
    val name: String,
    val icon: String,
    @SerializedName("link_url") val linkUrl: String,
    @SerializedName("app_id") val appId: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(linkUrl)
        parcel.writeString(appId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppletsEntity> {
        override fun createFromParcel(parcel: Parcel): AppletsEntity {
            // Reads fields in the order writeToParcel writes them. The first four use !!, so a
            // null string there throws, while appId stays nullable.
            return AppletsEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AppletsEntity?> {
            return arrayOfNulls(size)
        }
    }


}
