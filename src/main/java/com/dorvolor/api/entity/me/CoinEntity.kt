/*
 * Describes a coin with its balance, fee settings and icon. Gson parses it and accepts both plain
 * and coin_-prefixed keys for name, desc and icon, and it is passed around as a Parcelable. The
 * fee helpers read type: 1 means serviceAmount is a fixed fee, and any other value treats it as a
 * ratio of the entered amount. writeToParcel and Creator.createFromParcel must keep the same field
 * order. The money list is encoded as a presence flag, a size, and then each element.
 */
package com.dorvolor.api.entity.me

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.math.RoundingMode

class CoinEntity(
    @SerializedName(value = "_id") val id: String,
    @SerializedName(value = "coin_id") val coinId: String?,
    var type: Int, // 0、按比例收取，1、按具体数字收取
    val amount: String?,
    @SerializedName(value = "name", alternate = ["coin_name"])
    val name: String,
    val money: List<Money>?,
    val address: String?,
    @SerializedName(value = "desc", alternate = ["coin_desc"])
    val desc: String,
    @SerializedName(value = "service_amount")
    var serviceAmount: String?,
    @SerializedName(value = "decimal_amount")
    val decimalCount: Int,
    @SerializedName(value = "min_amount")
    var minAmount: String?,
    var isSelected: Boolean = false, //是否被选择了
    @SerializedName(value = "icon", alternate = ["coin_icon"])
    val icon: CoinIconEntity?,
    @SerializedName(value = "oto_red_env_max_sum")
    val p2pRedMaxLimit: String?,
    @SerializedName(value = "rand_red_env_max_sum")
    val randRedMaxLimit: String?,
    @SerializedName(value = "chain")
    val chain: List<String>?
) : Parcelable {
    /**
     * Null, empty and exactly "0" all give "0"; any other text, including "0.00", is returned
     * unchanged.
     */
    fun getAmountString(): String {
        return if (TextUtils.isEmpty(amount) || TextUtils.equals("0", amount)) "0" else amount!!
    }

    /**
     * Uses only the first Money entry's value. A null or empty list, or a first value that is
     * null, empty or "0", gives "0".
     */
    fun getMoneyString(): String {
        return if (money != null && !money.isEmpty() && !TextUtils.isEmpty(money[0].value) && !TextUtils.equals(
                "0",
                money[0].value
            )
        ) money[0].value!! else "0"
    }

    /**
     * Returns the fee, then a space and the coin name. Type 1 returns serviceAmount as is.
     * Otherwise it returns inputMoney times serviceAmount, rounded up at decimalCount places: 12.3
     * × 0.0015 = 0.01845, which becomes 0.0185 at 4 places. A null serviceAmount counts as 0. If
     * inputMoney is not a decimal number, BigDecimal throws NumberFormatException.
     */
    fun getServiceFee(inputMoney: String): String {
        return if (type == 1) {
            "${serviceAmount ?: "0"} $name"
        } else {
            val decimal =
                BigDecimal(serviceAmount ?: "0")
            val fee =
                BigDecimal(inputMoney).multiply(decimal).setScale(decimalCount, RoundingMode.UP)
                    .stripTrailingZeros().toPlainString()
            "$fee $name"
        }
    }

    /**
     * Gives an empty string for fixed fees. For ratios it gives the rate times 100 with trailing
     * zeros dropped, so 0.0015 gives "0.15%"; toPlainString keeps 100 from showing as 1E+2.
     */
    fun getServiceRatio(): String {
        return if (type == 1) {
            ""
        } else {
            val ratio =
                BigDecimal(serviceAmount ?: "0").multiply(BigDecimal("100")).stripTrailingZeros()
                    .toPlainString()
            "$ratio%"
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the contract that Creator reads back. isSelected is written too, so the
     * selection state survives parcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(coinId)
        parcel.writeInt(type)
        parcel.writeString(amount)
        parcel.writeString(name)
        // A 1/0 flag separates a null list from an empty one. Only when the flag is set do the
        // size and each Money follow, each written by its own writeToParcel.
        parcel.writeInt(if (money != null) 1 else 0)
        if (money != null) {
            parcel.writeInt(money.size)
            money.forEach { m ->
                m.writeToParcel(parcel, 0)
            }
        }
        parcel.writeString(address)
        parcel.writeString(desc)
        parcel.writeString(serviceAmount)
        parcel.writeInt(decimalCount)
        parcel.writeString(minAmount)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeParcelable(icon, flags)
        parcel.writeString(p2pRedMaxLimit)
        parcel.writeString(randRedMaxLimit)
        parcel.writeStringList(chain)
    }


    /**
     * Mirrors writeToParcel read for read. id, name and desc are non-null, so !! throws if null
     * was written for any of them.
     */
    class Creator : Parcelable.Creator<CoinEntity> {
        override fun createFromParcel(source: Parcel): CoinEntity? {
            return CoinEntity(
                id = source.readString()!!,
                coinId = source.readString(),
                type = source.readInt(),
                amount = source.readString(),
                name = source.readString()!!,
                money = if (source.readInt() != 0) {
                    // 读取列表大小
                    val size = source.readInt()
                    val moneyList = mutableListOf<Money>()
                    repeat(size) {
                        // Looks up Money's static CREATOR field by reflection and reads one
                        // element per counted entry. It relies on that creator reading back
                        // exactly what Money's writeToParcel wrote.
                        moneyList.add((Money::class.java.getField("CREATOR").get(null) as Parcelable.Creator<Money>).createFromParcel(source))
                    }
                    moneyList
                } else null,
                address = source.readString(),
                desc = source.readString()!!,
                serviceAmount = source.readString(),
                decimalCount = source.readInt(),
                minAmount = source.readString(),
                isSelected = source.readInt() != 0,
                icon = source.readParcelable(CoinEntity::class.java.classLoader),
                p2pRedMaxLimit = source.readString(),
                randRedMaxLimit = source.readString(),
                chain = source.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<out CoinEntity?>? {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoinEntity> = Creator()
    }
}
