/*
 * Carries a single message UID as a non-persisted content of type 2015. The UID travels as decimal
 * text through the payload encoding inherited from AckMessage, and as one long through the Parcel.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import cn.wildfirechat.message.core.ContentTag
import cn.wildfirechat.message.core.PersistFlag

@ContentTag(type = 2015, flag = PersistFlag.No_Persist)
class AckAllReadMessageContent(override var messageUid: Long = 0) : AckMessage(messageUid) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This long is the only parcelled field, and createFromParcel reads it back with readLong.
        parcel.writeLong(messageUid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AckAllReadMessageContent> {
        override fun createFromParcel(parcel: Parcel): AckAllReadMessageContent {
            return AckAllReadMessageContent(parcel.readLong())
        }

        override fun newArray(size: Int): Array<AckAllReadMessageContent?> {
            return arrayOfNulls(size)
        }

    }

}
