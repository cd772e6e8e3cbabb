/*
 * Wraps the single charge_code value Gson reads, null when absent.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PaymentReceivedEntity(
    @SerializedName("charge_code") val chargeCode: String?
)
