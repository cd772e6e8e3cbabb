/*
 * Holds one red packet history record that Gson fills from JSON, and lets it be passed between
 * Android components as a Parcelable. The id is read from either the "_id" or the "rid" key.
 * writeToParcel and the nested Creator must handle the same fields in the same order, so adding,
 * removing or moving a field means changing both together. CREATOR is the entry point the
 * framework uses to rebuild an instance.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RedPacketHistoryEntity (

    //总红包个数
    @SerializedName("amount") val amount: Int?,
    @SerializedName(value = "_id", alternate = ["rid"]) val id: String?,
    //时间戳
    @SerializedName("itime") val itime: Long?,
    //总金额
    @SerializedName("money") val money: String?,
    //已领红包个数
    @SerializedName("received_amount") val receivedAmount: Int?,
    //已领数目
    @SerializedName("received_money") val receivedMoney: String?,
    //红包状态
    @SerializedName("status") val status: Int?,
    //红包类型
    @SerializedName("type") val type: Int?,
    //是否是拼手气红包
    @SerializedName("is_luck") val isluck: Int?,
    @SerializedName("u_name") val name: String?,
    //金豆红包标识
    @SerializedName("coin_name") val coinName: String?


): Parcelable {

    /**
     * True only when coinName is non-null and has at least one character, so a null or empty
     * coinName gives false.
     */
    val isCoin: Boolean
        get() = coinName?.isNotEmpty() == true

    override fun describeContents(): Int = 0

    /**
     * Each nullable number is written as a presence flag followed by its value. For example,
     * amount = 5 writes 1 then 5, while a null amount writes only 0, and the reader then skips the
     * value. Strings go through writeString, which carries null by itself.
     */
    override fun writeToParcel(p: Parcel, flags: Int) {
        amount?.let {
            p.writeInt(1)
            p.writeInt(it)
        }
        // This check sits beside the let block so that exactly one flag is written whether or not
        // amount is present. The same pair repeats for each nullable number below.
        if (amount == null) {
            p.writeInt(0)
        }
        p.writeString(id)
        itime?.let {
            p.writeInt(1)
            p.writeLong(it)
        }
        if (itime == null) {
            p.writeInt(0)
        }
        p.writeString(money)
        receivedAmount?.let {
            p.writeInt(1)
            p.writeInt(it)
        }
        if (receivedAmount == null) {
            p.writeInt(0)
        }
        p.writeString(receivedMoney)
        status?.let {
            p.writeInt(1)
            p.writeInt(it)
        }
        if (status == null) {
            p.writeInt(0)
        }
        type?.let {
            p.writeInt(1)
            p.writeInt(it)
        }
        if (type == null) {
            p.writeInt(0)
        }
        isluck?.let {
            p.writeInt(1)
            p.writeInt(it)
        }
        if (isluck == null) {
            p.writeInt(0)
        }
        p.writeString(name)
        p.writeString(coinName)
    }

    class Creator : Parcelable.Creator<RedPacketHistoryEntity> {
        // Reads fields in the same order writeToParcel writes them; nullable numbers are prefixed by a presence flag
        override fun createFromParcel(p: Parcel): RedPacketHistoryEntity = RedPacketHistoryEntity(
                if (p.readInt() != 0) p.readInt() else null,
                p.readString(),
                if (p.readInt() != 0) p.readLong() else null,
                p.readString(),
                if (p.readInt() != 0) p.readInt() else null,
                p.readString(),
                if (p.readInt() != 0) p.readInt() else null,
                if (p.readInt() != 0) p.readInt() else null,
                if (p.readInt() != 0) p.readInt() else null,
                p.readString(),
                p.readString())

        override fun newArray(size: Int): Array<RedPacketHistoryEntity?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RedPacketHistoryEntity> = Creator()
    }


}
