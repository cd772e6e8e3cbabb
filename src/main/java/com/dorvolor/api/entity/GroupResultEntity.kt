/*
 * Carries two Gson-parsed id lists, split into succeeded and failed; either may be null.
 */
package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GroupResultEntity(
    @SerializedName("failIds") val failIds: List<String>?,
    @SerializedName("successIds") val successIds: List<String>?
)
