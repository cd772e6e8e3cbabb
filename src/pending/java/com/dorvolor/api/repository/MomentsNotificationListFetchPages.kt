/*
 * Fetches a page of moment notifications with pageLimits and feeds the reply's totals into
 * pagination; on failure, pagination is left untouched.
 */
package com.dorvolor.api.repository

import app.ApiResponse
import app.crypto.CounterState

suspend fun MomentRepository.momentsNotificationListFetchPages(
    pagination: CounterState,  //分页对应值
    pageLimits: CounterState
): ApiResponse<List<*>> {
    val momentPage = momentsService.momentsNotificationList(
        page = pageLimits.count,
        limit = pageLimits.limit
    )
    if (momentPage.isSuccess()) {
        // A null data or pageData skips all pagination updates and yields a reply with a null
        // list.
        momentPage.data?.let { page ->
            page.pageData?.let { data ->
                pagination.max = page.page
                pagination.onProgress(page.count)
                if (data.size > pagination.limit) return ApiResponse(momentPage.code, momentPage.msg, page.pageData)
                pagination.increment() // data.size <= limit, we need to increase page number
            }
        }
        return ApiResponse(momentPage.code, momentPage.msg, momentPage.data?.pageData)
    } else {
        // A failure keeps only the code and message.
        return ApiResponse(momentPage.code, momentPage.msg)
    }
}
