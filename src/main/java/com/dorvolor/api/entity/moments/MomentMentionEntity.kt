/*
 * Holds one user mentioned in a moment. It can be passed through an Android Parcel or Java
 * serialization, and Gson reads tmmId from "tmm_id". The parcel constructor and writeToParcel must
 * handle the four strings in the same order.
 */
package com.dorvolor.api.entity.moments

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MomentMentionEntity(
    val uid: String,
    @SerializedName("tmm_id") val tmmId: String,
    val name: String,
    val avatar: String
) : Parcelable, Serializable {

    /**
     * Reads uid, tmmId, name and avatar in the order writeToParcel writes them, and any null
     * string read back becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(tmmId)
        parcel.writeString(name)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel hands the parcel to the secondary constructor, so the field order is
     * defined there.
     */
    companion object CREATOR : Parcelable.Creator<MomentMentionEntity> {
        private const val serialVersionUID = 4125096758372084359L

        override fun createFromParcel(parcel: Parcel): MomentMentionEntity {
            return MomentMentionEntity(parcel)
        }

        override fun newArray(size: Int): Array<MomentMentionEntity?> {
            return arrayOfNulls(size)
        }
    }
}
