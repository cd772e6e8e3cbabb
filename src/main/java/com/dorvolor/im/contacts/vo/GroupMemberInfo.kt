/*
 * Holds a parcelable group member entry with id, name, avatar, role and a newAdd flag. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order.
 */
package com.dorvolor.im.contacts.vo

import android.os.Parcel
import android.os.Parcelable

data class GroupMemberInfo(
    val uid: String?,
    val userName: String?,
    val avatarUrl: String?,
    val roleType: Int = 0,
    val newAdd: Boolean = false
) : Parcelable {

    /**
     * Builds a placeholder entry with only a role; uid, name and avatar stay null and newAdd is
     * false.
     */
    constructor(roleType:Int):this(null,null,null,roleType,false)


    /**
     * Reads back the four values that writeToParcel writes. newAdd is not carried through the
     * parcel, so an unparcelled member gets the default false.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uid)
        writeString(userName)
        writeString(avatarUrl)
        writeInt(roleType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupMemberInfo> = object : Parcelable.Creator<GroupMemberInfo> {
            override fun createFromParcel(source: Parcel): GroupMemberInfo = GroupMemberInfo(source)
            override fun newArray(size: Int): Array<GroupMemberInfo?> = arrayOfNulls(size)
        }
    }
}
