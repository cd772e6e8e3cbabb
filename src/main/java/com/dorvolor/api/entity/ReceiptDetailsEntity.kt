package com.dorvolor.api.entity

import androidx.annotation.Keep

import i.i.d.a.c

/**
 * Both the single detail and the list are declared non-null.
 */
@Keep
data class ReceiptDetailsEntity(
    @c("detail") val receiptEntity: ReceiptEntity,
    @c("list") val list: List<ReceiptEntity>
)
