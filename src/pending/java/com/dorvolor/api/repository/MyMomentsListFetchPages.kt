/*
 * Loads one page of a user's moments filtered by type, then updates pagination from the reply's
 * page and count fields.
 */
package com.dorvolor.api.repository

import app.ApiResponse
import app.crypto.CounterState

suspend fun MomentRepository.myMomentsListFetchPages(
    pagination: CounterState,  //分页对应值
    pageLimits: CounterState,
    userId: String,
    type: Int
): ApiResponse<List<*>> {
    // The page and size come from pageLimits, not pagination, so the caller must keep pageLimits
    // current to get the next page.
    val momentPage = momentsService.myMoments(
        page = pageLimits.count,
        limit = pageLimits.limit,
        userId = userId,
        type = type
    )
    if (momentPage.isSuccess()) {
        momentPage.data?.let { page ->
            page.pageData?.let { data ->
                pagination.max = page.page
                pagination.onProgress(page.count)
                if (data.size > pagination.limit) return ApiResponse(momentPage.code, momentPage.msg, page.pageData)
                pagination.increment() // data.size <= limit, we need to increase page number
            }
        }
        // Also reached when data or pageData is null, which returns a null list.
        return ApiResponse(momentPage.code, momentPage.msg, momentPage.data?.pageData)
    } else {
        return ApiResponse(momentPage.code, momentPage.msg)
    }
}
