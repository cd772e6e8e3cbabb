/*
 * Maps a response of moment entities to MomentItems in the same order. A response without data
 * yields null rather than an empty list, so callers can tell absent data from an empty result.
 */
package com.dorvolor.im.moments.detail

import app.ApiResponse
import app.moments.ui.holder.MomentItem
import com.dorvolor.api.entity.moments.MomentEntity

internal fun momentsForwardItems(
    resultSet: ApiResponse<List<MomentEntity>>
): ArrayList<MomentItem>? {
    val items = arrayListOf<MomentItem>()
    return when {
        resultSet.data != null -> {
            for (item in resultSet.data) {
                val momentItem = MomentItem().apply {
                    fillFromEntity(item, false)
                }
                items.add(momentItem)
            }
            items
        }
        else -> null
    }
}
