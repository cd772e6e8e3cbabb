package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one page request; pagination changes only when the response succeeds and carries a non-null
 * page list.
 */
suspend fun <T> CoroutineScope.fetchPagesIO1(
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
            // On failure only code and message come back, and pagination stays untouched.
            ApiResponse<MutableList<T>?>(code, msg)
        }
    }
}
