/*
 * Parcelable value describing an operation on a moment: a type code, the moment id, an optional
 * position, and like, comment and repost counts defaulting to -1 and 0.
 */
package com.dorvolor.im.moments.list

import android.os.Parcel
import android.os.Parcelable

class MomentOperateVo(
    val type: Int,
    val momentId: String,
    val position: Int = -1,
    val likeNumber: Int = 0,
    val commentNumber: Int = 0,
    val rePostNumber: Int = 0
) : Parcelable {

    /**
     * Fields are read back in exactly the order writeToParcel writes them, so changing one order
     * without the other shifts values into the wrong fields. A null id becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(momentId)
        parcel.writeInt(position)
        parcel.writeInt(likeNumber)
        parcel.writeInt(commentNumber)
        parcel.writeInt(rePostNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static CREATOR field that the named companion
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<MomentOperateVo> {
        override fun createFromParcel(parcel: Parcel): MomentOperateVo {
            return MomentOperateVo(parcel)
        }

        override fun newArray(size: Int): Array<MomentOperateVo?> {
            return arrayOfNulls(size)
        }
    }
}
