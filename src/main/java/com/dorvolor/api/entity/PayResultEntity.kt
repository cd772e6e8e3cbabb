package com.dorvolor.api.entity

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c

import kotlinx.android.parcel.Parcelize

/**
 * payInfo and balance are non-null, unlike the other fields. payInfo is written through its own
 * Parcelable.
 */
@Keep
@Parcelize
data class PayResultEntity(
    @c("_id") val id: String?,
    @c("money") val money: String?,
    @c("trade_no") val tradeNo: String?,
    @c("pay_info") val payInfo: PayInfoEntity,
    @c("balance") val balance: String
) : Parcelable
