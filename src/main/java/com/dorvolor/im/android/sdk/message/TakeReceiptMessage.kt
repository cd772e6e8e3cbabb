/*
 * Parcelable record of a red packet claim receipt: the claim message id, the receipt sender's id
 * and name, and the payer's id and name. writeToParcel writes the five strings in declaration
 * order, and the nested creator reads them back in the same order. @Keep marks the class to be
 * kept by code shrinking.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class TakeReceiptMessage : Parcelable {
    // 领取红包消息ID
    var _id: String

    // 发送回执人ID
    var senderId: String

    // 发送回执人姓名
    var senderName: String

    // 付款人ID
    var payerId: String

    // 付款人姓名
    var payerName: String

    constructor(_id: String, senderId: String, senderName: String, payerId: String, payerName: String) {
        this._id = _id
        this.senderId = senderId
        this.senderName = senderName
        this.payerId = payerId
        this.payerName = payerName
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(senderId)
        dest.writeString(senderName)
        dest.writeString(payerId)
        dest.writeString(payerName)
    }

    class TakeReceiptMessageCreator : Parcelable.Creator<TakeReceiptMessage> {
        override fun createFromParcel(source: Parcel): TakeReceiptMessage {
            // Each !! throws if a null string is read. writeToParcel only writes the non-null
            // fields, so a parcel it produced reads back cleanly when read in the same order.
            return TakeReceiptMessage(
                source.readString()!!, source.readString()!!,
                source.readString()!!, source.readString()!!,
                source.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<TakeReceiptMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TakeReceiptMessage> = TakeReceiptMessageCreator()
    }
}
