package com.dorvolor.api

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchPagesIO1(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>,
    pagination: CounterState,
): ApiResponse<List<T>> {
    val response = block()
    val data = response.data
    // A failed response returns code and message only, and the counter is left untouched.
    return if (response.isSuccess) {
        if (data != null) {
            val ls = data.pageData
            // A null page list skips all counter updates but still returns success with a null
            // list.
            if (ls != null) {
                pagination.setMax(data.page) // 更新最大页码
                pagination.onProgress(data.count) //总条数
                // Advances only when the page holds no more than the limit; a larger page does not
                // advance.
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
