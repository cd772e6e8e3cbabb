/*
 * Holds a call's ids plus its type and command, and copies them through a Parcel. Each nullable
 * Int is written as a presence flag followed by the value, so null and non-null values both
 * round-trip. CREATOR reads fields in exactly the order writeToParcel writes them.
 */
package com.dorvolor.im.android.sdk.call

import android.os.Parcel
import android.os.Parcelable

data class CallSession(
    var callId: String?, //call的uid
    var channelId: String?, //call的频道id

    var callType: Int?,
    var command: Int?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callId)
        parcel.writeString(channelId)
        // For example, callType 3 writes 1 then 3, while null writes only 0.
        if (callType != null) {
            parcel.writeInt(1)
            parcel.writeInt(callType!!)
        } else {
            parcel.writeInt(0)
        }
        if (command != null) {
            parcel.writeInt(1)
            parcel.writeInt(command!!)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CallSession> {
        /**
         * Named arguments are evaluated in source order, which matches the write order in
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = CallSession(
            callId = parcel.readString(),
            channelId = parcel.readString(),
            callType = if (parcel.readInt() != 0) parcel.readInt() else null,
            command = if (parcel.readInt() != 0) parcel.readInt() else null,
        )

        override fun newArray(size: Int): Array<CallSession?> {
            return arrayOfNulls(size)
        }
    }
}
