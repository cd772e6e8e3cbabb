/*
 * Maps one wallet ledger entry from JSON and sorts it into kinds by its act code. Each check
 * compares act to fixed numbers and treats a null act as false. The checks can overlap: for
 * example, act -3 makes both isRedPacket and isOut true.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BillingDetailsEntity(
    /**
     * 变动行为
     */
    @SerializedName("act") val act: Int?,
    /**
     * 钱包余额
     */
    @SerializedName("balance") val balance: String?,
    /**
     * 明细id
     */
    @SerializedName("_id") val id: String?,
    /**
     * 流水生成时间
     */
    @SerializedName("itime") val itime: Long,
    /**
     * 变动金额
     */
    @SerializedName("money") val money: String?,
    /**
     * 变动描述
     */
    @SerializedName("title") val title: String?,
    /**
     * 流水单号
     */
    @SerializedName("trade_no") val tradeNo: String?,
    /**
     * 收入金额
     */
    @SerializedName("in") val inComing: String?,
    /**
     * 支出金额
     */
    @SerializedName("out") val out: String?
) {

    fun isTopUp(): Boolean {
        // True only when act is exactly 1.
        return act != null && act == 1
    }

    fun isGroupReceipt(): Boolean {
        // True when act is 2 or -2.
        return act?.let { it == 2 } ?: false || act?.let { it == -2 } ?: false
    }

    fun isWithDraw(): Boolean {
        return act != null && act == -5
    }

    fun isTransferAccounts(): Boolean {
        // True when act is 4, 40 or -4.
        return act?.let { it == 4 } ?: false || act?.let { it == 40 } ?: false || act?.let { it == -4 } ?: false
    }

    fun isRedPacket(): Boolean {
        // True when act is 3, 31 or -3.
        return act?.let { it == 3 } ?: false || act?.let { it == 31 } ?: false || act?.let { it == -3 } ?: false
    }

    fun isOut(): Boolean {
        // True for each code from -2 through -5 and for -6, so it crosses the group receipt, red
        // packet, transfer, withdraw and QR code checks.
        return act?.let { it == -2 } ?: false ||
            act?.let { it == -3 } ?: false ||
            act?.let { it == -4 } ?: false ||
            act?.let { it == -5 } ?: false ||
            act?.let { it == -6 } ?: false
    }

    fun isTransferAccountsByQrCode(): Boolean {
        // True when act is 6 or -6, and -6 also satisfies isOut.
        return act?.let { it == 6 } ?: false || act?.let { it == -6 } ?: false
    }
}
