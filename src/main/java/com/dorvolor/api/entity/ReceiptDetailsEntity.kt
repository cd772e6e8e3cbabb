/*
 * Gson maps the JSON detail object to one ReceiptEntity and list to several.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ReceiptDetailsEntity(
    @SerializedName("detail") val receiptEntity: ReceiptEntity,
    @SerializedName("list") val list: List<ReceiptEntity>
)
