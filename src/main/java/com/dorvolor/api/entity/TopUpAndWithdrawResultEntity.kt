package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A top-up or withdraw order with its amounts as display strings.
 */
@Keep
data class TopUpAndWithdrawResultEntity(
    val msg: String?,
    @SerializedName("create_time")
    val createTime: Int,
    val id: String,
    @SerializedName("update_time")
    val updateTime: Int,
    val money: String,
    val amount: String,
    @SerializedName("finish_time")
    val finishTime: Int,
    @SerializedName("service_fee")
    val serviceFee: String,
    @SerializedName("service_rate")
    val serviceRate: String,
    val status: Int,
    @SerializedName("trade_no")
    val tradeNo: String,
    val uid: String,
    @SerializedName("pay_info")
    val payInfo: PayInfoEntity?
)
