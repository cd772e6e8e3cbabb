/*
 * Holds a call record's integer type, optional duration text and integer call kind, parcelled in
 * constructor order. The nested enums supply the integer codes through their value fields.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * When callType is omitted it is CallType.VOICE.value, which is 1.
 */
@Keep
class CallRecords(val type: Int, val duration: String? = null, val callType: Int = CallType.VOICE.value) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order type, duration, callType must match the three reads in createFromParcel.
        parcel.writeInt(type)
        parcel.writeString(duration)
        parcel.writeInt(callType)
    }

    companion object CREATOR : Parcelable.Creator<CallRecords> {
        override fun createFromParcel(parcel: Parcel): CallRecords {
            val type = parcel.readInt()
            val duration = parcel.readString()
            val callType = parcel.readInt()
            return CallRecords(type, duration, callType)
        }

        override fun newArray(size: Int): Array<CallRecords?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The values are explicit and not contiguous (2 is unused, HANGUP is 3), so an ordinal cannot
     * stand in for a value.
     */
    enum class Type(val value: Int) {
        CANCEL(0),
        DENY(1),
        HANGUP(3)
    }

    enum class CallType(val value: Int) {
        VIDEO(0), VOICE(1)
    }
}
