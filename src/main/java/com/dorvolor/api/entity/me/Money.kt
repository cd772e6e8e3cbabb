/*
 * Pairs a nullable key and value, made Parcelable with @Parcelize.
 */
package com.dorvolor.api.entity.me

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Money(val key: String?, val value: String?) : Parcelable
