/*
 * Runs a request block and reads its data as a page response. On success with page data, it passes
 * page to setMax and count to onProgress on the caller's counter, then returns code, message and
 * the page items. A failure returns code and message alone.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchPagesBlock27(
    pagination: CounterState, block: suspend CoroutineScope.() -> BaseResponseEntity<*>
): ApiResponse<List<*>> {
    val entity = block()
    // Null data casts to null, which on success returns null items and leaves the counter
    // untouched; data of another type throws ClassCastException.
    val data = entity.data as PageResponse<*>?
    return if (entity.isSuccess()) {
        if (data != null) {
            val pageData = data.pageData
            if (pageData != null) {
                pagination.apply {
                    setMax(data.page)
                    onProgress(data.count)
                    // a page within the limit moves the counter on to the next one; max, set above, ends loading
                    if (pageData.size <= limit) {
                        increment()
                    }
                }
            }
        }
        ApiResponse(entity.code, entity.msg, data?.pageData)
    } else {
        ApiResponse(entity.code, entity.msg)
    }
}
