/*
 * Holds the wallet withdrawal fee and limit settings that Gson reads from the JSON keys. The rate
 * getter turns the percent field into a fraction: for example, 0.6 becomes 0.006, and null stays
 * null.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BankCommonParamsEntity(
    /**
     * 提现服务费率（百分比）
     */
    @SerializedName("withdraw_service_rate") val withdrawServiceRate: Float?,
    /**
     * 提现最低服务费
     */
    @SerializedName("withdraw_service_min") val withdrawServiceMin: Float?,
    /**
     * 提现金额上限
     */
    @SerializedName("withdraw_max_sum") val withdrawMaxSum: Float?,
    /**
     * 提现金额下限
     */
    @SerializedName("withdraw_min_sum") val withdrawMinSum: Float?,
    /**
     * 服务费
     */
    @SerializedName("service_fee") val serviceFee: String?
) {

    /** 百分比转换为小数 */
    val rate: Double?
        get() = withdrawServiceRate?.div(100.0)
}
