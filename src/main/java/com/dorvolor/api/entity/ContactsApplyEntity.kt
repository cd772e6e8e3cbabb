/*
 * Carries one contact application, read by Gson from the annotated JSON keys and passed between
 * Android components as a Parcelable. isAdded and isExpired compare status against the companion
 * constants; needApply decides whether a request message is needed.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ContactsApplyEntity(
    @SerializedName("_id")
    val id: String?,
    @SerializedName("u_itime")
    val iTime: Long = 0,
    @SerializedName("obj_uid")
    val objUid: String?,
    @SerializedName("u__id")
    val uid: String?,
    @SerializedName("utime")
    val uTime: Int = 0,
    @SerializedName("u_avatar")
    val avatarUrl: String?,
    @SerializedName("u_name")
    val name: String?,
    /**
     * 是否需要发出好友申请
     */
    @SerializedName("need_apply")
    val needApply: Int = 0,
    //好友状态
    //0-添加中 1-已添加 -1 对方已过期
    @SerializedName("status")
    var status: Int = 0,
) : Parcelable {
    /**
     * Everything nullable is null and numbers are 0; status keeps its default 0, which equals
     * ADDING.
     */
    constructor() : this(null, 0, null, null, 0, null, null, 0)

    /**
     * Reads in exactly writeToParcel's order; changing one order without the other puts values in
     * the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    val isAdded get() = status == ADDED

    val isExpired get() = status == OVERDUE

    /**
     * Only a value of 1 counts; the default 0 or anything else means no message.
     */
    fun needRequestMessage() = needApply == 1

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(iTime)
        parcel.writeString(objUid)
        parcel.writeString(uid)
        parcel.writeInt(uTime)
        parcel.writeString(avatarUrl)
        parcel.writeString(name)
        parcel.writeInt(needApply)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it under that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ContactsApplyEntity> {
        override fun createFromParcel(parcel: Parcel): ContactsApplyEntity {
            return ContactsApplyEntity(parcel)
        }

        override fun newArray(size: Int): Array<ContactsApplyEntity?> {
            return arrayOfNulls(size)
        }

        //好友状态

        //0-添加中
        const val ADDING = 0

        //1-已添加
        const val ADDED = 1

        //-1-对方已过期
        const val OVERDUE = -1
    }
}
