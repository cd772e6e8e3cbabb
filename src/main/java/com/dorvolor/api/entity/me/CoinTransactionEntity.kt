/*
 * Holds one coin transaction record read from JSON. @SerializedName maps snake_case keys such as
 * coin_id, txid and trade_status onto camelCase properties, and keys that already match are read
 * by name. The class only carries data and does no computation on it.
 */
package com.dorvolor.api.entity.me

import com.google.gson.annotations.SerializedName

/**
 * Amounts, the fee and the fee percent are kept as strings, so no number parsing or rounding
 * happens here. status and the two visibility flags are Ints, and iTime is a Long. uid, alias,
 * userName and amountSum are nullable and default to an empty string, so readers must treat both
 * null and "" as missing. addressVisible and serviceFeeVisible default to 0 when not passed to the
 * constructor.
 */
class CoinTransactionEntity(
        @SerializedName("_id") val id: String,

        val act: Int,

        /**
         * 币类id
         */
        @SerializedName("coin_id") val coinId: String,

        /**
         * 钱包地址
         */
        val address: String,

        /**
         * 交易ID
         */
        @SerializedName("txid") val txId: String,

        /**
         * 数量
         */
        val amount: String,

        /**
         * 矿工费
         */
        @SerializedName("service_amount") val serviceAmount: String?,

        /**
         * 状态
         */
        val status: Int,

        /**
         * 币类名称
         */
        @SerializedName("coin_name") val coinName: String,

        /**
         * 时间戳
         */
        @SerializedName("itime") val iTime: Long,

        /**
         * 时间
         */
        val time: String,

        /**
         * 用户Id
         */
        val uid: String? = "",

        /**
         * uid备注
         */
        val alias: String? = "",

        /**
         * 用户名称
         */
        @SerializedName("u_name") val userName: String? = "",

        /**
         * 总金额
         */
        @SerializedName("amount_sum") val amountSum: String? = "",

        @SerializedName("service_amount_percent") val serviceAmountPercent: String?,

        /**
         * 交易标题
         */
        @SerializedName("trade_title") val tradeTitle: String?,

        /**
         * 交易状态
         */
        @SerializedName("trade_status")
        val tradeStatus: String?,
        @SerializedName("status_color")
        val statusColor: String?,

        /**
         * 是否显示钱包地址
         * 0：隐藏 1：显示
         */
        @SerializedName("address_visible")
        val addressVisible: Int = 0,

        /**
         * 是否显示矿工费
         * 0：隐藏 1：显示
         */
        @SerializedName("service_fee_visible")
        val serviceFeeVisible: Int = 0
)
