/*
 * Runs a paged request block; on success it copies the page number and count into the caller's
 * CounterState and returns the items with code and message, otherwise only code and message.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend fun <T : Any> CoroutineScope.peopleNearbyFetchPages1(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>?>,
    pagination: CounterState
): ApiResponse<List<T>?> {
    val response = block()
    val result = response.data
    return if (response.isSuccess()) {
        // Update the paging state from the returned page
        if (result != null) {
            if (result.pageData != null) {
                pagination.max = result.page
                pagination.onProgress(result.count)
                // With limit 20, a 20-item page advances the counter and 21 items do not.
                if (result.pageData.size <= pagination.limit) {
                    pagination.increment()
                }
            }
        }
        ApiResponse(response.code, response.msg, result?.pageData)
    } else ApiResponse(response.code, response.msg)
}
