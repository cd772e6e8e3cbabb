/*
 * Flattens a moment list response into display rows. A topic object comes first, but only on page
 * 1 of a keyword search and only when the response has one. Then comes one MomentItem per entity,
 * in response order.
 */
package com.dorvolor.im.moments.detail

import app.ApiResponse
import app.moments.ui.holder.MomentItem
import com.dorvolor.api.entity.moments.MomentResultResponse

/**
 * 期望类型：List<Any>
 */
internal fun momentListItems(
    resultSet: ApiResponse<MomentResultResponse>,
    page: Int,
    currentKeyword: String?
): List<Any> {
    val list = mutableListOf<Any>()
    if (!currentKeyword.isNullOrEmpty() && page == 1) {
        resultSet.data?.momentTopic?.let {
            list.add(it)
        }
    }
    resultSet.data?.list?.forEach { item ->
        val momentItem = MomentItem().apply {
            fillFromEntity(item, false)
        }
        list.add(momentItem)
    }
    return list
}
