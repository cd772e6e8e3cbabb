/*
 * Describes one coin in the user's wallet as read from JSON. @Parcelize makes it Parcelable. Three
 * getters turn blank balance strings into "0" for display.
 */
package com.dorvolor.api.entity.me

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * isSelected is the only var, so a caller can flip the selection in place and the parcel carries
 * it. decimalAmount is 8 when not passed.
 */
@Parcelize
class MyCoinEntity(
        @SerializedName("_id")
        val id: String,
        @SerializedName("coin_id")
        val coinId: String,
        val type: Int,
        val amount: String,
        val name: String,
        val money: String,
        @SerializedName("freeze_amount")
        val freezeAmount: String,
        val address: String?,
        val desc: String,
        @SerializedName("service_amount")
        val serviceAmount: String,
        @SerializedName("min_amount")
        val minAmount: String?,
        @SerializedName("decimal_amount") // 币金额精度
        val decimalAmount: Int = 8,
        var isSelected: Boolean = false,
        val icon: CoinIconEntity?,
        @SerializedName("chain")
        val chain: List<String>?
) : Parcelable {

    /**
     * Returns "0" when amount is empty or exactly "0", and otherwise returns amount unchanged. For
     * example, "" gives "0" and "0.00" stays "0.00".
     */
    fun getAmountString() = if (amount.isNotEmpty() && !TextUtils.equals("0", amount)) {
        amount
    } else {
        "0"
    }

    /**
     * Applies the same empty-or-"0" rule to money.
     */
    fun getMoneyString() = if (money.isNotEmpty() && !TextUtils.equals("0", money)) {
        money
    } else {
        "0"
    }

    /**
     * Applies the same rule to freezeAmount.
     */
    fun getFreezeAmountString() = if (freezeAmount.isNotEmpty() && !TextUtils.equals("0", freezeAmount)) {
        freezeAmount
    } else {
        "0"
    }
}
