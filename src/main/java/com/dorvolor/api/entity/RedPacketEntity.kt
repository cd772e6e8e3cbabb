/*
 * Models one red packet record as returned by the server and lets it be passed between Android
 * components as a Parcelable. Gson fills the fields from the JSON keys named in each
 * SerializedName annotation. The helper methods turn the raw numeric codes in status, type,
 * isLuck, isRec and recInfo into yes/no checks. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order and with the same null flags, or every later field is read
 * wrongly.
 */
package com.dorvolor.api.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class and its fields, which Gson finds
 * by reflection.
 */
@Keep
data class RedPacketEntity(
    @SerializedName("amount") val amount: Int?,
    @SerializedName("_id") val id: String?,
    @SerializedName("money") val money: String?,
    @SerializedName("remark") val remark: String?,
    @SerializedName("trade_no") val tradeNo: String?,
    @SerializedName("type") val type: Int?, // 红包类型
    @SerializedName("uid") val uid: String?, // 发送者uid
    @SerializedName("obj_id") val toId: String?, // 接收者uid
    @SerializedName("is_luck") val isLuck: Int?, // 是否是手气最佳，1：是
    @SerializedName("itime") val takeTime: Long?,
    @SerializedName("u_avatar") val senderAvatar: String?, // 发送者头像
    @SerializedName("u_name") val senderName: String?, // 红包发送者昵称
    @SerializedName("received_money") val receivedMoney: String?, // 已领取的金额
    @SerializedName("received_amount") val receivedAmount: Int?, // 已领取的数量
    @SerializedName("is_rec") var isRec: Int?, // 是否已领取，1：是
    @SerializedName("status") val status: Int?, // 红包状态，1：未领取完，2：领取完毕，-1：已过期
    @SerializedName("balance") val balance: String?, // 剩余未领取金额
    @SerializedName("rec_info") val recInfo: RedPacketEntity?, // 我的领取记录
    @SerializedName("pay_info") val payInfo: PayInfoEntity?, // 支付信息
    @SerializedName("completed_time") val completedTime: Long?, // 全部领取完成时间
    @SerializedName("completed_dur") val completedDur: Long = 0,  // 领完耗时
    @SerializedName("coin_id") val coinId: String?, // 货币id
    @SerializedName("coin_name") val coinName: String?, // 货币名称
    @SerializedName("forecast_price") val forecastPrice: String?, // 换算价格
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RedPacketEntity> = object : Parcelable.Creator<RedPacketEntity> {
            // Reads the values back in the order writeToParcel wrote them. Each nullable Int or
            // Long is preceded by a flag: a flag of 0 gives null and no value follows. So the ints
            // 1, 5 yield amount 5, and a lone 0 yields null. A non-null recInfo is rebuilt by
            // calling this same method recursively.
            override fun createFromParcel(source: Parcel): RedPacketEntity = RedPacketEntity(
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),

                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) createFromParcel(source) else null,
                if (source.readInt() != 0) (PayInfoEntity::class.java.getField("CREATOR").get(null) as Parcelable.Creator<PayInfoEntity>).createFromParcel(source) else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readLong(),
                source.readString(),
                source.readString(),
                source.readString(),
            )

            // Gives an array of the requested size with every slot null; Parcel fills it when
            // reading typed arrays.
            override fun newArray(size: Int): Array<RedPacketEntity?> = arrayOfNulls(size)
        }
    }

    // 是否带有货币信息
    fun isCoin(): Boolean {
        // True if either field has text, so coinId "" with coinName null gives false.
        return !coinId.isNullOrEmpty() || !coinName.isNullOrEmpty()
    }

    // 已过期
    fun isExpired(): Boolean {
        return status == -1
    }

    // 是否是群红包
    fun isGroup(): Boolean {
        // Only a type of exactly 2 counts as a group packet; a null type gives false.
        return type == 2
    }

    // 领取人自己是否未领取过
    fun isNotGet(): Boolean {
        // Looks only at whether recInfo exists, not at isRec, so it can disagree with isTake when
        // the server sends one without the other.
        return recInfo == null
    }

    // 领取人自己是否已领取过
    fun isTake(): Boolean {
        // isRec is the only var, so this result can change after the object is built.
        return isRec == 1
    }

    // 红包被领取完毕
    fun isTakeFinish(): Boolean {
        return status == 2
    }

    //是否未领取完
    fun isTaking(): Boolean {
        return status == 1
    }

    // 是否是手气最佳
    fun isLuckOne(): Boolean {
        return isLuck == 1
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
        // Nullable numbers write a flag first: amount 5 writes 1 then 5, and null writes only 0.
        // Strings need no flag because writeString accepts null.
        if (amount != null) {
            writeInt(1)
            writeInt(amount)
        } else {
            writeInt(0)
        }
        writeString(id)
        writeString(money)
        writeString(remark)
        writeString(tradeNo)
        if (type != null) {
            writeInt(1)
            writeInt(type)
        } else {
            writeInt(0)
        }
        writeString(uid)
        writeString(toId)

        if (isLuck != null) {
            writeInt(1)
            writeInt(isLuck)
        } else {
            writeInt(0)
        }
        if (takeTime != null) {
            writeInt(1)
            writeLong(takeTime)
        } else {
            writeInt(0)
        }
        writeString(senderAvatar)
        writeString(senderName)
        writeString(receivedMoney)
        if (receivedAmount != null) {
            writeInt(1)
            writeInt(receivedAmount)
        } else {
            writeInt(0)
        }
        if (isRec != null) {
            writeInt(1)
            // The !! is needed because isRec is a var, so Kotlin cannot smart-cast it after the
            // null check.
            writeInt(isRec!!)
        } else {
            writeInt(0)
        }
        if (status != null) {
            writeInt(1)
            writeInt(status)
        } else {
            writeInt(0)
        }
        writeString(balance)
        //RecInfo 类型判空
        if (recInfo != null) {
            writeInt(1)
            // The nested record is written inline in the same parcel. createFromParcel reads it
            // back with a recursive call at this same position.
            recInfo.writeToParcel(dest, 0)
        } else {
            writeInt(0)
        }
        if (payInfo != null) {
            writeInt(1)
            // The reader finds PayInfoEntity's CREATOR by reflection and lets it read these bytes.
            // So both classes must agree on this part of the layout.
            payInfo.writeToParcel(dest, 0)
        } else {
            writeInt(0)
        }
        if (completedTime != null) {
            writeInt(1)
            writeLong(completedTime)
        } else {
            writeInt(0)
        }
        // completedDur is non-null with a default of 0, so it is written with no flag and read
        // back with a plain readLong.
        writeLong(completedDur)
        writeString(coinId)
        writeString(coinName)
        writeString(forecastPrice)
    }
}
