/*
 * Holds one group's data, parsed from JSON by Gson with alternate keys for id and avatar, and
 * passes it between Android components as a Parcelable. writeToParcel writes the eight fields in
 * constructor order, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class GroupInfoEntity(
    @SerializedName("_id", alternate = ["gid"]) val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("obj_uids") val groupMemberIds: List<String>?,
    @SerializedName("uid") val uid: String?,
    @SerializedName("qr_code") val qrCodeUrl: String?,
    @SerializedName("is_save") val save: Int?,
    @SerializedName("is_top") val top: Int?,
    @SerializedName("group_avatar", alternate = ["avatar"]) val groupAvatar: String?
) : Parcelable {
    /**
     * Member ids are read into a fresh ArrayList, so a null list written out comes back empty
     * rather than null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        ArrayList<String>().apply { source.readList(this, String::class.java.classLoader) },
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeList(groupMemberIds)
        writeString(uid)
        writeString(qrCodeUrl)
        // writeValue keeps a null flag distinct from zero, and readValue restores it as Int?.
        writeValue(save)
        writeValue(top)
        writeString(groupAvatar)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupInfoEntity> =
            object : Parcelable.Creator<GroupInfoEntity> {
                override fun createFromParcel(source: Parcel): GroupInfoEntity = GroupInfoEntity(source)
                override fun newArray(size: Int): Array<GroupInfoEntity?> = arrayOfNulls(size)
            }
    }
}
