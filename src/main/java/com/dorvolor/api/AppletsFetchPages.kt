/*
 * Runs the request block, maps a failed response to an ApiResponse carrying only code and msg, and
 * on success passes page details into pagination before returning the page list.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend inline fun <reified T> CoroutineScope.appletsFetchPages(
    noinline block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>,
    pagination: CounterState
): ApiResponse<List<T>?> {
    return block().let {
        val data = it.data
        // A failure returns at once and leaves pagination untouched.
        if (it.isSuccess().not()) return ApiResponse(code = it.code, msg = it.msg)
        if (data != null && data.pageData != null) {
            pagination.run {
                max = data.page
                onProgress(data.count)
                // With limit 20, a page of 20 items calls increment and 21 items do not.
                if (data.pageData!!.size <= limit) increment()
            }
        }
        return@let ApiResponse(code = it.code, msg = it.msg, data = data?.pageData)
    }
}
