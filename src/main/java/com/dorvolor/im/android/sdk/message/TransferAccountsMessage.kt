/*
 * Holds a transfer's id, text, money as a string, name, receiver id, an integer status, a currency
 * type and an optional unit, and parcels them in declaration order. transfering() is true for
 * status 1, the default; transferSucceed() is true for 2; and transferTimeout() is true for -1.
 * Any other status makes all three false.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class TransferAccountsMessage (var _id: String,
                               var text: String,
                               var money: String,
                               var name: String,
                               var recUid: String,
                               var status: Int = 1,
                               var currencyType: Int = CurrencyType.CURRENCY.value,
                                var unit: String? = null

                                ) : Parcelable {

    fun transferSucceed(): Boolean {
        return status == 2
    }

    fun transferTimeout(): Boolean {
        return status == -1
    }

    fun transfering(): Boolean {
        return status == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * unit is the only nullable field and goes last; writeString accepts null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(text)
        dest.writeString(money)
        dest.writeString(name)
        dest.writeString(recUid)
        dest.writeInt(status)
        dest.writeInt(currencyType)
        dest.writeString(unit)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferAccountsMessage> = object : Parcelable.Creator<TransferAccountsMessage> {
            override fun createFromParcel(stream: Parcel): TransferAccountsMessage {
                // Reads follow writeToParcel exactly: five strings, status, currencyType, then
                // unit. Swapping any two would shift every later read, and the !! on the five
                // required strings throws if one comes back null.
                return TransferAccountsMessage(
                    _id = stream.readString()!!,
                    text = stream.readString()!!,
                    money = stream.readString()!!,
                    name = stream.readString()!!,
                    recUid = stream.readString()!!,
                    status = stream.readInt(),
                    currencyType = stream.readInt(),
                    unit = stream.readString()
                )
            }

            override fun newArray(size: Int): kotlin.Array<TransferAccountsMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
