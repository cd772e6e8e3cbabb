/*
 * Models one receipt record that Gson fills from JSON. Every field is nullable, and the group id
 * and name are also accepted under shorter alternate keys. Money values arrive as strings, while
 * counts and status arrive as integers. isFinish reads status against the companion's codes.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps code shrinking from removing or renaming the class, since Gson reaches it by reflection.
 */
@Keep
data class ReceiptEntity(

    @SerializedName("amount")
    val amount: Int?,

    @SerializedName("avatar")
    val avatar: String?,

    @SerializedName(value = "group_id", alternate = ["gid"])
    val groupId: String?,

    @SerializedName(value = "group_name", alternate = ["g_name"])
    val groupName: String?,

    @SerializedName("_id")
    val id: String?,

    @SerializedName("itime")
    val itime: Long?,

    @SerializedName("money")
    val money: String?,

    @SerializedName("rec_money")
    val recMoney: String?,

    @SerializedName("received_money")
    val receivedMoney: String?,

    @SerializedName("avg_money")
    val avgMoney: String?,

    @SerializedName("surplus_money")
    val surplusMoney: String?,

    @SerializedName("received_amount")
    val receivedAmount: Int?,

    @SerializedName("remark")
    val remark: String?,

    @SerializedName("status")
    val status: Int?,

    @SerializedName("u_pay_status")
    val uPayStatus: Int?,

    @SerializedName("u_pay_money")
    val uPayMoney: String?,

    @SerializedName("uid")
    val uid: String?,

    @SerializedName("utime")
    val utime: Int?,

    @SerializedName("u_name")
    val uName: String?,

    @SerializedName("u_avatar")
    val uAvatar: String?
) {
    /**
     * True only for status 2, 3 or 4; a null status, 1 or any other code yields false.
     */
    fun isFinish(): Boolean {
        return status == RECEIPT_STATUS_FINISH || status == RECEIPT_STATUS_STOP || status == RECEIPT_STATUS_TIME_OUT
    }

    companion object {
        /**
         * Codes that status is compared against in isFinish.
         */
        const val RECEIPT_STATUS_IN_PROGRESS = 1
        const val RECEIPT_STATUS_FINISH = 2
        const val RECEIPT_STATUS_STOP = 3
        const val RECEIPT_STATUS_TIME_OUT = 4 //已过期
    }
}
