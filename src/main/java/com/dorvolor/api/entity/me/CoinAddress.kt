/*
 * A selectable coin address; isSelected holds the selection state and defaults to false.
 */
package com.dorvolor.api.entity.me

import com.google.gson.annotations.SerializedName

class CoinAddress(
    @SerializedName(value = "_id") val id: String?,
    val address: String?,
    var isSelected: Boolean = false
)
