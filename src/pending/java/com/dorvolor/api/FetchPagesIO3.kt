package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches one page; maxCount, progress and the counter change only on success with a non-null page
 * list.
 */
suspend fun <T> CoroutineScope.fetchPagesIO3(
    pagination: CounterState,
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>
): ApiResponse<MutableList<T>?> {
    return block().run {
        val pageResponse = data
        if (isSuccess()) {
            if (pageResponse != null) {
                val pageData = pageResponse.pageData
                if (pageData != null) {
                    pagination.maxCount = pageResponse.page
                    pagination.onProgress(pageResponse.count)
                    // a page no larger than the limit moves the counter on
                    if (pageData.size <= pagination.limitCount) {
                        pagination.increment()
                    }
                }
            }
            ApiResponse<MutableList<T>?>(code, msg, pageResponse?.pageData)
        } else {
            // Failed responses carry no data and never advance the counter.
            ApiResponse<MutableList<T>?>(code, msg)
        }
    }
}
