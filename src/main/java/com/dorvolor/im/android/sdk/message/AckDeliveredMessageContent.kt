/*
 * Carries a single message UID as a non-persisted content of type 2013. The payload form comes
 * from AckMessage, and the Parcel form is just the UID as one long.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(type = 2013, flag = PersistFlag.No_Persist)
class AckDeliveredMessageContent(override var messageUid: Long = 0) : AckMessage(messageUid) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write must match the single readLong in createFromParcel; adding a field means
        // changing both methods in the same order.
        parcel.writeLong(messageUid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<AckDeliveredMessageContent> {
        override fun createFromParcel(parcel: Parcel): AckDeliveredMessageContent {
            return AckDeliveredMessageContent(parcel.readLong())
        }

        override fun newArray(size: Int): Array<AckDeliveredMessageContent?> {
            return arrayOfNulls(size)
        }
    }
}
