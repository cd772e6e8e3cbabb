/*
 * Runs a paged request block; on success it copies page metadata into the caller's CounterState
 * and returns the items with code and message, while failures return code and message alone.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend fun <T : Any> CoroutineScope.appletsFetchPages2(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>?>,
    pagination: CounterState
): ApiResponse<List<T>?> {
    val response = block()
    val result = response.data
    return if (response.isSuccess()) {
        // Update the paging state from the returned page
        if (result != null && result.pageData != null) {
            pagination.max = result.page
            pagination.onProgress(result.count)
            // With limit 20, a 20-item page advances the counter; 21 items do not.
            if (result.pageData.size <= pagination.limit) {
                pagination.increment()
            }
        }
        ApiResponse(response.code, response.msg, result?.pageData)
    } else ApiResponse(response.code, response.msg)
}
