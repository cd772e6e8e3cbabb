/*
 * Holds four required strings and an optional alias name, and moves them through an Android Parcel
 * in declaration order; createFromParcel reads them back in the same order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class VCardMessage (var userId: String,var name: String,var avatarUrl:String, var tmmId: String,var aliasName:String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        dest.writeString(name)
        dest.writeString(avatarUrl)
        dest.writeString(tmmId)
        // aliasName may be null and is written last, so it can be read back without a non-null
        // check.
        dest.writeString(aliasName)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VCardMessage> = object : Parcelable.Creator<VCardMessage> {
            override fun createFromParcel(stream: Parcel): VCardMessage {
                // The four required strings use !!, so a null among them throws
                // NullPointerException.
                return VCardMessage(
                    userId = stream.readString()!!,
                    name = stream.readString()!!,
                    avatarUrl = stream.readString()!!,
                    tmmId = stream.readString()!!,
                    aliasName = stream.readString()
                )
            }

            override fun newArray(size: Int): kotlin.Array<VCardMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
