/*
 * Carries one payment order read from JSON. It holds the merchant name and address, the subject,
 * the coin, the order numbers, the fee and the user's balance.
 */
package com.dorvolor.api.entity.me

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String with no default. outTradeNo and tradeNo come from the separate
 * keys out_trade_no and trade_no. amount, mchAmount, serviceFee and userBalance stay as text, and
 * no comparison or arithmetic is done on them here.
 */
class OrderEntity(
        @SerializedName("mch_name")
        val mchName: String,

        /**
         * 标题
         */
        val subject: String,

        /**
         * 转账金额
         */
        val amount: String,

        /**
         * 币类id
         */
        @SerializedName("coin_id")
        val coinId: String,

        /**
         * 币名称
         */
        @SerializedName("coin_name")
        val coinName: String,

        /**
         * 订单id
         */
        @SerializedName("out_trade_no")
        val outTradeNo: String,

        /**
         * 系统id
         */
        @SerializedName("trade_no")
        val tradeNo: String,

        /**
         * 矿工费
         */
        @SerializedName("service_fee")
        val serviceFee: String,

        /**
         * 商户钱包地址
         */
        @SerializedName("mch_address")
        val mchAddress: String,

        /**
         * 商户需要转账金额
         */
        @SerializedName("mch_amount")
        val mchAmount: String,

        /**
         * 用户余额
         */
        @SerializedName("user_balance")
        val userBalance: String,
)
