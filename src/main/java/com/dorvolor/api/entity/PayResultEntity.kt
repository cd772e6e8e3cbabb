/*
 * Payment result parsed by Gson and made Parcelable by Parcelize, which needs the nested
 * PayInfoEntity to be Parcelable too; Gson can still leave the non-null payInfo and balance null.
 */
package com.dorvolor.api.entity

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PayResultEntity(
    @SerializedName("_id") val id: String?,
    @SerializedName("money") val money: String?,
    @SerializedName("trade_no") val tradeNo: String?,
    @SerializedName("pay_info") val payInfo: PayInfoEntity,
    @SerializedName("balance") val balance: String
) : Parcelable
