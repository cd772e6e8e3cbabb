/*
 * Parcelable record for a receipt with an id, optional text, money and unit price as strings, a
 * progress status, a payment status and optional uids. Status defaults to IN_PROGRESS and
 * payStatus to UN_PAID; both are plain ints.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class ReceiptMessage(
    var _id:String,
    var text: String?,
    var money: String,
    var unitPrice: String,
    var status: Int = IN_PROGRESS,
    var payStatus: Int = UN_PAID,
    var uids: List<String>? = null
): Parcelable {

    companion object {
        const val IN_PROGRESS = 1 // 进行中
        const val COMPLETE = 2 // 完成
        const val TERMINATION = 3 // 终止
        const val TIME_OUT = 4 // 超时

        const val UN_PAID = 0  // 未支付
        const val PAID = 1 // 已支付

        @JvmField
        val CREATOR = ReceiptMessageCreator()
    }

    /**
     * Only payStatus 1 counts as paid; any other value, not just UN_PAID, returns false.
     */
    fun isPay(): Boolean = payStatus == PAID

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(text)
        dest.writeString(money)
        dest.writeString(unitPrice)
        dest.writeInt(status)
        dest.writeInt(payStatus)
        dest.writeStringList(uids)
    }

    class ReceiptMessageCreator : Parcelable.Creator<ReceiptMessage> {
        override fun createFromParcel(source: Parcel): ReceiptMessage {
            // Reads in write order; a null _id, money or unitPrice throws, while text and uids may
            // be null.
            return ReceiptMessage(source.readString()!!, source.readString(), source.readString()!!,
                source.readString()!!,source.readInt(),source.readInt(),source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<ReceiptMessage?> {
            return arrayOfNulls(size)
        }
    }
}
