/*
 * Holds a tag with its id, name and uid, parsed by Gson and passable both as a Parcelable and
 * through Java serialization.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class TagEntity(
        @SerializedName("_id") val id: String?,
        @SerializedName("tag_name") val tagName: String?,
        @SerializedName("uid") val uid: String?

) : Parcelable, Serializable{
    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(tagName)
        writeString(uid)
    }

    companion object {

        /**
         * A fixed value keeps serialized TagEntity data readable after the class is recompiled.
         * Changing it makes previously serialized data fail to load.
         */
        private const val serialVersionUID: Long = 4125096758372084329L

        @JvmField
        val CREATOR: Parcelable.Creator<TagEntity> = object : Parcelable.Creator<TagEntity> {
            override fun createFromParcel(source: Parcel): TagEntity = TagEntity(source)
            override fun newArray(size: Int): Array<TagEntity?> = arrayOfNulls(size)
        }
    }
}
