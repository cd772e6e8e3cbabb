/*
 * A url and optional ext, with Parcelize generating the parceling code.
 */
package com.dorvolor.api.entity

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class PayInfoEntity(
    val url: String?,
    val ext: String? = null
) : Parcelable
