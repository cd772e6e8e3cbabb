/*
 * Runs a paged request and, on success, copies page and count into the shared CounterState before
 * wrapping code, message and list in an ApiResponse.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchPagesIO112(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>,
    pagination: CounterState
): ApiResponse<List<T>?> {
    val response = block()
    val pageData = response.data
    return if (response.isSuccess()) {
        // Pagination changes only when both the data and its list are non-null.
        pageData?.let {
            it.pageData?.let { it1 ->
                pagination.setMax(it.page)
                pagination.setCount(it.count)
                // A page shorter than pageSize marks the end.
                if (it1.size < pagination.pageSize()) {
                    pagination.setNoMore()
                }
            }
        }
        ApiResponse(response.code, response.msg, pageData?.pageData as List<T>?)
    } else {
        // Failures carry only code and message, leaving pagination unchanged.
        ApiResponse(response.code, response.msg)
    }
}
