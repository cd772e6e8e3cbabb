/*
 * Runs a paged request, syncs the given CounterState with the page metadata on success, and wraps
 * the code, message and page items in an ApiResponse.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> CoroutineScope.fetchPagesIo(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>,
    pagination: CounterState
): ApiResponse<List<T>> = run {
    val data = block()
    if (data.isSuccess()) {
        val resource = data.data
        if (resource != null) {
            val list = resource.pageData
            if (list != null) {
                // Sync the paging state with the page metadata of the response
                pagination.max(resource.page)
                pagination.onProgress(resource.count)
                // Increments only when the page has no more than limit items, e.g. with limit 20 a
                // 20-item page increments and a 21-item page does not.
                if (list.size <= pagination.limit) pagination.increment()
            }
        }
        // With null data or null pageData the pagination is left untouched and data is null.
        ApiResponse(data.code, data.msg, data = resource?.pageData)
    } else
        ApiResponse<List<T>>(data.code, data.msg)
}
