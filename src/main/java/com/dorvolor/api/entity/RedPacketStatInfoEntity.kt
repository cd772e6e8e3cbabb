/*
 * Holds one user's red packet totals, parsed by Gson from JSON and passable as a Parcelable. The
 * Parcel constructor and writeToParcel must keep the same field order, and CREATOR sends framework
 * reads to that constructor.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RedPacketStatInfoEntity (

    @SerializedName("_id") val id: String?,
    //获得拼手气红包
    @SerializedName("luck_amount") val luckAmount: Int?,
    //收到红包数量
    @SerializedName("received_amount") val receivedAmount: Int?,
    //收到红包金额
    @SerializedName("received_money") val receivedMoney: String?,
    //发送红包数量
    @SerializedName("send_amount") val sendAmount: Int?,
    //发送红包
    @SerializedName("send_money") val sendMoney: String?,
    @SerializedName("u_avatar") val uAvatar: String?,
    @SerializedName("u_name") val uName: String?

) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. readValue returns the boxed Int or null
     * that writeValue stored, so a missing count comes back as null instead of 0.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        // writeValue records a type marker before the number, which is what lets a null Int be
        // written and read back.
        writeValue(luckAmount)
        writeValue(receivedAmount)
        writeString(receivedMoney)
        writeValue(sendAmount)
        writeString(sendMoney)
        writeString(uAvatar)
        writeString(uName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RedPacketStatInfoEntity> = object : Parcelable.Creator<RedPacketStatInfoEntity> {
            override fun createFromParcel(source: Parcel): RedPacketStatInfoEntity = RedPacketStatInfoEntity(source)
            override fun newArray(size: Int): Array<RedPacketStatInfoEntity?> = arrayOfNulls(size)
        }
    }

}
