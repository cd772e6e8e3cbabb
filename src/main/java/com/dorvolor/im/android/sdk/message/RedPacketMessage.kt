/*
 * Parcelable holder for a red packet's id, prompt text, kind, claimed flag, expired flag and
 * currency type. writeToParcel writes the six fields in declaration order, with the two booleans
 * as 1/0 ints. The nested creator reads them back in exactly that order. @Keep marks the class to
 * be kept by code shrinking.
 */
package com.dorvolor.im.android.sdk.message

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class RedPacketMessage : Parcelable {
    // 红包Id
    var _id: String
    // 提示语
    var text: String
    /**
     * 0 普通个人红包
     * 1 群红包
     */
    var type: Int
    /**
     * 是否已领取
     * false 没有  true 有领取
     */
    var status: Boolean = false
    /**
     * 是否已过期
     * false 没有过期
     * true 已过期
     */
    var expired: Boolean = false

    var currencyType: Int


    /**
     * The constructor defaults currencyType to CurrencyType.CURRENCY's value, so a packet built
     * without an explicit currency reports false here.
     */
    fun isCoin(): Boolean {
        return currencyType == CurrencyType.COIN.value
    }


    constructor(
        _id: String,
        text: String,
        type: Int,
        status: Boolean = false,
        expired: Boolean = false,
        currencyType: Int = CurrencyType.CURRENCY.value
    ) {
        this._id = _id
        this.text = text
        this.type = type
        this.status = status
        this.expired = expired
        this.currencyType = currencyType
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(_id)
        dest.writeString(text)
        dest.writeInt(type)
        // Booleans travel as 1 or 0 and are read back with != 0, so any nonzero int becomes true.
        dest.writeInt(if (status) 1 else 0)
        dest.writeInt(if (expired) 1 else 0)
        dest.writeInt(currencyType)
    }

    class RedPacketMessageCreator : Parcelable.Creator<RedPacketMessage> {
        override fun createFromParcel(source: Parcel): RedPacketMessage {
            // Reads must follow writeToParcel's order exactly. The two !! succeed because the
            // non-null string fields are always written as non-null.
            return RedPacketMessage(
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readInt() != 0,
                source.readInt() != 0,
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<RedPacketMessage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * PRIVATE 0 and GROUP 1 match the numbers documented on type. That field is a plain Int, so
     * other values are not rejected.
     */
    enum class RedPacketMessageType(val value: Int) {
        PRIVATE(0),
        GROUP(1);
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RedPacketMessage> = RedPacketMessageCreator()
    }
}
