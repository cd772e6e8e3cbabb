/*
 * Holds five strings and an integer type, and writes them to an Android Parcel in declaration
 * order; createFromParcel reads them back in that same order.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keeping the field names matters because TakeRedPacketMessageContent stores this object as Gson
 * JSON, which is keyed by field name.
 */
@Keep
class TakeRedPacketMessage (var _id: String,var senderId: String,var senderName: String,var takerId: String,var takerName: String,var type :Int) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(senderId)
        dest.writeString(senderName)
        dest.writeString(takerId)
        dest.writeString(takerName)
        dest.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TakeRedPacketMessage> = object : Parcelable.Creator<TakeRedPacketMessage> {
            override fun createFromParcel(stream: Parcel): TakeRedPacketMessage {
                // Every string is asserted non-null with !!, so a parcel that holds a null in any
                // of these positions throws.
                return TakeRedPacketMessage(
                    _id = stream.readString()!!,
                    senderId= stream.readString()!!,
                    senderName = stream.readString()!!,
                    takerId = stream.readString()!!,
                    takerName = stream.readString()!!,
                    type = stream.readInt()
                )
            }

            override fun newArray(size: Int): kotlin.Array<TakeRedPacketMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
