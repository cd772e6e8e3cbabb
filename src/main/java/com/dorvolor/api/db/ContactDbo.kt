/*
 * Lets a single contact uid travel through an Android Parcel: writeToParcel writes it and CREATOR
 * rebuilds the object from it.
 */
package com.dorvolor.api.db

import android.os.Parcel
import android.os.Parcelable

data class ContactDbo(
    var contactUid: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contactUid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactDbo> {
        override fun createFromParcel(parcel: Parcel): ContactDbo {
            // Reads fields in the order writeToParcel writes them; the !! throws if the string
            // read back is null.
            return ContactDbo(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ContactDbo?> {
            return arrayOfNulls(size)
        }
    }

}
