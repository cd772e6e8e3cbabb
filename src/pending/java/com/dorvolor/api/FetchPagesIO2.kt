package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches one page and updates pagination only for a successful response whose page list is
 * non-null.
 */
suspend fun <T> CoroutineScope.fetchPagesIO2(
    pagination: CounterState,
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>
) : ApiResponse<MutableList<T>?> {
    return block().run {
        val pageResponse = data
        if (isSuccess()) {
            if (pageResponse != null) {
                val pageData = pageResponse.pageData
                if (pageData != null) {
                    pagination.maxCount = pageResponse.page
                    pagination.onProgress(pageResponse.count)
                    // a page no larger than the limit moves the counter on
                    if (pageData.size <= pagination.limitCount)
                    {
                        pagination.increment()
                    }
                }
            }
            // A success without page data still returns code and message, with null data and the
            // counter unchanged.
            ApiResponse<MutableList<T>?>(code, msg, pageResponse?.pageData)
        } else {
            ApiResponse<MutableList<T>?>(code, msg)
        }
    }
}
