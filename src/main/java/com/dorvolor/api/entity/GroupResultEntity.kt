package com.dorvolor.api.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as c

/**
 * Both lists are nullable, so callers must handle null as well as empty.
 */
@Keep
data class GroupResultEntity(
    @c("failIds") val failIds: List<String>?,
    @c("successIds") val successIds: List<String>?
)
