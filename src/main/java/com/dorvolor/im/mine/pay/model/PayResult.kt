/*
 * Carries a payment outcome as a type string plus optional details, and packs both into a Parcel.
 * writeToParcel writes the type, then a 1/0 presence flag before the nested PayResultInfo, and
 * CREATOR reads them back in that same order, so both sides must change together.
 */
package com.dorvolor.im.mine.pay.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class PayResult(val type: String?, val params: PayResultInfo?) : Parcelable {

    fun isSuccess(): Boolean {
        // Only the exact, case-sensitive string success counts; a null type gives false.
        return type == "success"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(type)
            if (params != null) {
                writeInt(1)
                params.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PayResult> {
            override fun createFromParcel(parcel: Parcel): PayResult {
                return PayResult(parcel.readString(), if (parcel.readInt() != 0) PayResultInfo.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<PayResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
