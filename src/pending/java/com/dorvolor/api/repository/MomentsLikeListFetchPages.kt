/*
 * Requests one page of a moment's likes using the page and size in pageLimits, then records the
 * reply's page total and count in pagination and returns the list.
 */
package com.dorvolor.api.repository

import app.ApiResponse
import app.crypto.CounterState

suspend fun MomentRepository.momentsLikeListFetchPages(
    pagination: CounterState,  //分页对应值
    id: String,  //动态ID
    pageLimits: CounterState
): ApiResponse<List<*>> {
    val momentPage = momentsService.momentLikes(
            id = id,
            page = pageLimits.count,
            limit = pageLimits.limit
    )
    if (momentPage.isSuccess()) {
        momentPage.data?.let { page ->
            page.pageData?.let { data ->
                pagination.max = page.page
                pagination.onProgress(page.count)
                // Only a list longer than pagination.limit skips the increment: with a limit of
                // 20, 25 items return here, while 15 items go on to advance the page.
                if (data.size > pagination.limit) return ApiResponse(momentPage.code, momentPage.msg, page.pageData)
                pagination.increment() // data.size <= limit, we need to increase page number
            }
        }
        return ApiResponse(momentPage.code, momentPage.msg, momentPage.data?.pageData)
    } else {
        return ApiResponse(momentPage.code, momentPage.msg)
    }
}
