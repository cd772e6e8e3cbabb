/*
 * Holds one chosen send type with its decimal count, service amount, red packet limits and Money.
 * It moves between screens as a hand-written Parcelable, whose write and read order must stay in
 * step.
 */
package com.dorvolor.im.chat.packet

import android.os.Parcel
import android.os.Parcelable
import com.dorvolor.api.entity.me.Money

data class SendTypeResultVo(
    val type: Int,
    val sendTypeName: String, //发送类型名称
    val sendTypeId: String,
    val decimalCount: Int?,
    val serviceAmount: String?,
    val p2pRedMaxLimit: String?,
    val randRedMaxLimit: String?,
    val money: Money?
): Parcelable {

    /**
     * A group chat gets randRedMaxLimit. Any other chat gets p2pRedMaxLimit.
     */
    fun getRedMaxLimit(isGroup: Boolean): String? {
        return if (isGroup) randRedMaxLimit else p2pRedMaxLimit
    }

    /**
     * Fields are written in constructor order. createFromParcel reads them back in the same order,
     * so adding or moving a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(sendTypeName)
        parcel.writeString(sendTypeId)
        // a leading flag tells whether decimalCount follows
        if (decimalCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(decimalCount)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(serviceAmount)
        parcel.writeString(p2pRedMaxLimit)
        parcel.writeString(randRedMaxLimit)
        parcel.writeParcelable(money,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SendTypeResultVo> {
        /**
         * The two name and id strings are asserted non-null, so a parcel written with missing
         * values for them fails here. decimalCount is read only when the preceding flag int is
         * non-zero.
         */
        override fun createFromParcel(parcel: Parcel): SendTypeResultVo {
            return SendTypeResultVo(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(SendTypeResultVo::class.java.classLoader)
            )
        }

        /**
         * Slots start as null, as Parcelable array creation requires.
         */
        override fun newArray(size: Int): Array<SendTypeResultVo?> {
            return arrayOfNulls(size)
        }
    }

}
