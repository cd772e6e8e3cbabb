package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c

/**
 * Both the single detail and the list are declared non-null.
 */
@Keep
data class ReceiptDetailsEntity(
    @c("detail") val receiptEntity: ReceiptEntity,
    @c("list") val list: List<ReceiptEntity>
)
