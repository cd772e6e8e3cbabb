/*
 * Describes one call participant and flattens it into an Android Parcel, so it can travel inside
 * other parcelable messages such as InvitationInfo. The secondary constructor and writeToParcel
 * must handle the same six fields in the same order.
 */
package com.dorvolor.av.lib

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CommunicateMember (
    val uid: String?,
    val name: String?,
    val avatar: String?,
    val sponsor: Boolean = false,
    var join: Boolean = false,
    var digitId: Int = 0,
): Parcelable {
    /**
     * Each Boolean travels as one byte, and any nonzero byte reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeByte(if (sponsor) 1 else 0)
        parcel.writeByte(if (join) 1 else 0)
        parcel.writeInt(digitId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommunicateMember> {
        override fun createFromParcel(parcel: Parcel): CommunicateMember {
            return CommunicateMember(parcel)
        }

        override fun newArray(size: Int): Array<CommunicateMember?> {
            return arrayOfNulls(size)
        }
    }
}
