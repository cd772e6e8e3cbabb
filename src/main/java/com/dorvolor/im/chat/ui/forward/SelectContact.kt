/*
 * Holds one forward-target contact and can be written to and read from a Parcel. Equality and
 * hashCode depend on uid alone, so lists and sets of contacts treat two objects with the same uid
 * as one contact, even if name or avatar differ.
 */
package com.dorvolor.im.chat.ui.forward

import android.os.Parcel
import android.os.Parcelable

class SelectContact(
    var uid: String,
    var avatarUrl: String,
    var name: String,
    var conversationType: Int
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them. The !! throws if a string read
     * back is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SelectContact

        if (uid != other.uid) return false

        return true
    }

    /**
     * Hashes only uid, consistent with equals.
     */
    override fun hashCode(): Int {
        return uid.hashCode()
    }

    override fun toString(): String {
        return "SelectContact(name='$name')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(avatarUrl)
        parcel.writeString(name)
        parcel.writeInt(conversationType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static field named CREATOR when it rebuilds
     * SelectContact objects from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SelectContact> {
        override fun createFromParcel(parcel: Parcel): SelectContact {
            return SelectContact(parcel)
        }

        override fun newArray(size: Int): Array<SelectContact?> {
            return arrayOfNulls(size)
        }
    }
}
