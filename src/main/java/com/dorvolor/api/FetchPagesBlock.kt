/*
 * Runs a block that returns one paged response, feeds its page number and count into the shared
 * CounterState, and wraps the list in an ApiResponse.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend private fun <T> CoroutineScope.fetchPagesBlock(
    pagination: CounterState,
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>
): ApiResponse<List<T>?> {
    val response = block()
    val pageData = response.data
    // A failed response keeps only its code and message, and the pagination state is not touched.
    return if (!response.isSuccess()) {
        ApiResponse(response.code, response.msg)
    } else {
        pageData?.apply {
            // Pagination is only updated when the page actually carries a list
            this.pageData?.let { list ->
                pagination.setMax(page)
                pagination.onProgress(count)
                // The counter only advances when the list holds no more items than getLimit
                // returns: with a limit of 20, a 20-item page increments and a 21-item page does
                // not.
                if (list.size <= pagination.getLimit()) {
                    pagination.increment()
                }
            }
        }
        // On success the list may still be null if the body or its pageData is missing.
        ApiResponse(response.code, response.msg, pageData?.pageData)
    }
}
