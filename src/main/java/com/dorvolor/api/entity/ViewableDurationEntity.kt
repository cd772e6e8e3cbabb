package com.dorvolor.api.entity

import androidx.annotation.Keep

/**
 * One choice of how long friends may view moments: key is the value saved as view_duration, title
 * the text shown for it.
 */
@Keep
data class ViewableDurationEntity(
    val key: Int?,
    val title: String?
)
