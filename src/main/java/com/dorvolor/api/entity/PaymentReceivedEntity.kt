package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c

@Keep
data class PaymentReceivedEntity(
    @c("charge_code") val chargeCode: String?
)
