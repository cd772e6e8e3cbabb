/*
 * Holds one withdrawal read from JSON: its id, coin id, transaction id, amount as text and itime
 * timestamp.
 */
package com.dorvolor.api.entity.me

import com.google.gson.annotations.SerializedName

class CoinWithdrawEntity(
        @SerializedName("_id") val id: String,
        @SerializedName("coin_id") val coinId: String,
        @SerializedName("txid") val txId: String,
        val amount: String,
        @SerializedName("itime") val iTime: Long,
)
