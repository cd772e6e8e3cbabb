package com.dorvolor.api.entity

import androidx.annotation.Keep

import i.i.d.a.c

@Keep
data class PaymentReceivedEntity(
    @c("charge_code") val chargeCode: String?
)
