/*
 * Carries a single message UID as a non-persisted content of type 2014. It encodes through
 * AckMessage as decimal text and parcels the UID as one long.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(type = 2014, flag = PersistFlag.No_Persist)
class AckReadMessageContent(override var messageUid: Long = 0) : AckMessage(messageUid) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The one value written here is the one value createFromParcel reads, so the Parcel layout
        // is a single long.
        parcel.writeLong(messageUid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AckReadMessageContent> {
        override fun createFromParcel(parcel: Parcel): AckReadMessageContent {
            return AckReadMessageContent(parcel.readLong())
        }

        override fun newArray(size: Int): Array<AckReadMessageContent?> {
            return arrayOfNulls(size)
        }

    }
}
