/*
 * Awaits a paged BaseResponseEntity once and maps it to an ApiResponse. On success it also feeds
 * the shared CounterState: the page value becomes the maximum, count is reported as progress, and
 * the counter advances when the list is within the limit. Failures carry only code and message and
 * skip the counter. The two overloads take the same arguments in swapped order and return
 * MutableList or List data.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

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
            // A success with no body or no page list still returns code and msg, with null data
            // and the counter unchanged.
            ApiResponse<MutableList<T>?>(code, msg, pageResponse?.pageData as MutableList<T>?)
        } else {
            ApiResponse<MutableList<T>?>(code, msg)
        }
    }
}

suspend fun <T> CoroutineScope.fetchPagesIO2(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>,
    pagination: CounterState,
): ApiResponse<List<T>> {
    val response = block()
    val data = response.data
    return if (response.isSuccess()) {
        if (data != null) {
            val ls = data.pageData
            if (ls != null) {
                pagination.setMax(data.page) // 更新最大页码
                pagination.onProgress(data.count) //总条数
                // Example: a limit of 10 with 10 returned items calls increment, while 11 items
                // skip it.
                if (ls.size <= pagination.getLimit()) {
                    // 更新下次请求页数
                    pagination.increment()
                }
            }
        }
        // 完成
        ApiResponse(response.code, response.msg, data?.pageData)
    } else {
        ApiResponse(response.code, response.msg)
    }
}
