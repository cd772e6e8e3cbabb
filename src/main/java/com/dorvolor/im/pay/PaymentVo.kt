/*
 * Holds the details of a pending payment so they can travel between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel form a pair that must agree field for
 * field. Both handle eight strings, then the Int paymentType, then the two nullable strings
 * amountExchange and rate. Adding, removing or reordering a field in one without the other shifts
 * every later read.
 */
package com.dorvolor.im.pay

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class PaymentVo(
    private val biz: String,
    val payInfo: String,
    val transferTo: String,
    val amount: String,
    val serviceFee: String,
    private val paymentType: Int,
    val coinAddress: String,
    private val coinName: String,
    val amountExchange: String?,
    val rate: String?
) : Parcelable {

    /**
     * True when rate is null or "", e.g. rate = null or rate = "" both give true, "1.2" gives
     * false.
     */
    fun isRateEmpty(): Boolean {
        return TextUtils.isEmpty(rate)
    }

    /**
     * Only paymentType 1 counts as direct, so any other value, including 0, returns false.
     */
    fun isDirectPayment(): Boolean {
        return paymentType == 1
    }

    companion object CREATOR : Parcelable.Creator<PaymentVo> {
        /**
         * Reads in the exact order writeToParcel writes; the !! reads match the non-null
         * constructor parameters, and the last two reads may yield null.
         */
        override fun createFromParcel(parcel: Parcel) = PaymentVo(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!,
            parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<PaymentVo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(biz)
        parcel.writeString(payInfo)
        parcel.writeString(transferTo)
        parcel.writeString(amount)
        parcel.writeString(serviceFee)
        parcel.writeInt(paymentType)
        parcel.writeString(coinAddress)
        parcel.writeString(coinName)
        parcel.writeString(amountExchange)
        parcel.writeString(rate)
    }

}
