/*
 * Holds Gson-mapped settings for a bank-transfer check: a correctness flag, a service rate and the
 * amount and fee bounds.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BankResultEntity(
    /**
     * 银行卡是否正确
     */
    @SerializedName("is_correct")
    val isCorrect: Int?,
    /**
     * 转账服务费率
     */
    @SerializedName("trans_bank_service_rate")
    val serviceRate: Float?,
    @SerializedName("type")
    val type: Int?,
    /**
     * 最大转账金额
     */
    @SerializedName("trans_bank_max_sum")
    val transBankMaxSum: String?,
    /**
     * 最小转账金额
     */
    @SerializedName("trans_bank_min_sum")
    val transBankMinSum: String?,
    /**
     * 转账服务费最小值：最小的转账服务费
     */
    @SerializedName("trans_bank_service_min")
    val transBankServiceMin: String?
) {

    /**
     * Only the exact value 1 counts as correct, so a null or any other number gives false.
     */
    fun isCorrectValue(): Boolean {
        return isCorrect == 1
    }
}
