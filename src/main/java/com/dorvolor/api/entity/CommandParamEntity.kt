/*
 * Carries re, a URL list and a language code between Android components through a hand-written
 * Parcelable. CREATOR must read the fields in the same order that writeToParcel writes them.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CommandParamEntity(
    val re: String?,
    /**
     * URL 列表
     */
    val urls: List<String> = ArrayList(),
    /**
     * 语言代码
     */
    val language: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(re)
        parcel.writeStringList(urls)
        parcel.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommandParamEntity> {

        override fun createFromParcel(parcel: Parcel): CommandParamEntity {
            // Reads a string, then a list, then a string, matching the write order, because
            // reordering either side would put values into the wrong fields. The !! relies on urls
            // never being null when it is written.
            return CommandParamEntity(parcel.readString(), parcel.createStringArrayList()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<CommandParamEntity?> {
            return arrayOfNulls(size)
        }
    }
}
