/*
 * Parcelable record for a nearby place with an id, name, optional address and optional image list,
 * written and read in one fixed order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class NearbyMessage(
    var _id: String,
    var name: String,
    var adr: String?,
    var images: List<String>? = null
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(name)
        dest.writeString(adr)
        dest.writeStringList(images)
    }

    class NearbyMessageCreator : Parcelable.Creator<NearbyMessage> {
        override fun createFromParcel(source: Parcel): NearbyMessage {
            // A null _id or name in the parcel throws through the assertions; a null address or
            // image list is kept as null.
            return NearbyMessage(source.readString()!!, source.readString()!!, source.readString(), source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<NearbyMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = NearbyMessageCreator()
    }

}
