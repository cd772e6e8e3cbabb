/*
 * Gson-mapped transfer result; @Keep stops shrinking from renaming the fields that Gson reads by
 * name.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A transfer order. Status codes are 1 for in progress, 2 for succeeded and -1 for timed out.
 */
@Keep
data class TransferResultEntity(
    val id: String?,
    val status: Int,
    /**
     * 付款后的余额
     */
    val balance: String?,
    @SerializedName("pay_info")
    val payInfo: PayInfoEntity?
) {
    /**
     * Succeeded (2), timed out (-1) and any other code all give false.
     */
    fun transfering(): Boolean {
        return status == 1
    }
}
