/*
 * Turns a moment detail response into one MomentItem; with null data the item stays as freshly
 * constructed.
 */
package com.dorvolor.im.moments.detail

import app.moments.ui.holder.MomentItem
import app.ApiResponse
import com.dorvolor.api.entity.moments.MomentEntity

/**
 * moment detail 
 */
internal fun momentDetailItem(resultSet: ApiResponse<MomentEntity>): MomentItem {
    val item = MomentItem()
    resultSet.data?.let {
        item.fillFromEntity(it, false)
    }
    return item
}
