/*
 * Holds payment details as three strings and writes them to a Parcel in the order trade_no, money,
 * ori_id, which CREATOR reads back in that same order.
 */
package com.dorvolor.im.mine.pay.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class PayResultInfo(val trade_no: String?, val money: String?, val ori_id: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(trade_no)
            writeString(money)
            writeString(ori_id)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PayResultInfo> {
            override fun createFromParcel(parcel: Parcel): PayResultInfo {
                // ori_id is non-null, so a null read for it throws here; the other two may come
                // back null.
                return PayResultInfo(parcel.readString(), parcel.readString(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PayResultInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
