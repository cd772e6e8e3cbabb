/*
 * Runs a paged request on the IO dispatcher. On success, it reports page and count figures to the
 * given CounterState before wrapping the page list in an ApiResponse.
 */
package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description 请求数据
 */
suspend fun <T> CoroutineScope.fetchPagesIo(
    pagination: CounterState,
    block: suspend CoroutineScope.() -> BaseResponseEntity<*>,
) = withContext(Dispatchers.IO) {
    val data = block()
    val v=data.data as PageResponse<T>?
    if (data.isSuccess()) {
        v?.let {
            it.pageData?.run {
                pagination.setMax(it.page)
                pagination.onProgress(it.count)
                // Here size is the page list's own size, so 10 items against a limit of 20 calls
                // increment.
                if (size <= pagination.limit)pagination.increment()
            }
        }
        ApiResponse(data.code, data.msg, v?.pageData)
    }
    else ApiResponse(data.code, data.msg)
}
