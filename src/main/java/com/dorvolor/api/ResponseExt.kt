/*
 * Runs suspend network calls on the IO dispatcher and turns any thrown exception into a code-500
 * result instead of letting it propagate. fetch and fetchResource return a single result, and
 * fetchResource converts it with toResource. fetchPages and fetchResourcePager also update a
 * CounterState owned by the caller, so that counter changes after each call. The converters at the
 * end map a BaseResponseEntity to an ApiResult or an ApiResponse depending on isSuccess.
 */
package com.dorvolor.api

import android.util.Log
import app.ApiResponse
import app.ApiResult
import app.PagingState
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description 网络请求扩展类，使用扩展函数定义
 */

/**
 * @Description 请求网络数据
 * @param block 执行网络请求Lambda表达式
 * @return BaseResponseEntity<T>
 */
suspend fun <T> fetch(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): BaseResponseEntity<T> {
    try {
        return withContext(Dispatchers.IO) {
            Log.d("fetch", "--------fetch---------->")
            block()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        return BaseResponseEntity(500, "Network Error,Please try again")
    }
}

suspend fun <T> fetchPages(
        pagination: CounterState,
        block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>
): ApiResponse<List<T>> {
    try {
        return withContext(Dispatchers.IO) {
            val response = block()
            val data = response.data
            if (response.isSuccess()) {
                // Update the pagination from the returned page before handing the data back
                data?.pageData?.let {
                    // The counter's maximum comes from the returned page and its progress from the
                    // count. It advances whenever the page holds no more than limit items; for
                    // example, with limit 20 and 15 items returned, 15 <= 20, so increment runs.
                    pagination.setMax(data.page)
                    pagination.onProgress(data.count)
                    if (it.size <= pagination.limit) {
                        pagination.increment()
                    }
                }
                ApiResponse(response.code, response.msg, data?.pageData)
            } else {
                ApiResponse<List<T>>(response.code, response.msg)
            }
        }
    } catch (e: Exception) {
        // A thrown exception resets the maximum to 0 before the error response is returned.
        pagination.setMax(0)
        Log.d("fetch", e.message ?: "")
        e.printStackTrace()
        return ApiResponse(500, "Network Error,Please try again")
    }
}

suspend fun <T> fetchResource(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): ApiResult<T> {
    try {
        return withContext(Dispatchers.IO) {
            Log.d("fetch", "--------fetch---------->")
            block().toResource()
        }
    } catch (e: Exception) {
        Log.d("fetch", e.localizedMessage ?: "")
        return ApiResult.Failure(500, "Network Error,Please try again")
    }
}

suspend fun <T> fetchResourcePager(
        pagination: CounterState,
        block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>
): PagingState<List<T>> {
    // Once the counter is past its maximum, End is returned without running block at all.
    if (pagination.isExceeded()) {
        Log.d("fetch", "--------noPage---------->")
        return PagingState.End()
    }
    try {
        return withContext(Dispatchers.IO) {
            val response = block()
            val data = response.data
            // A successful response with null or empty page data is handled like a failure below.
            if (response.isSuccess() && data != null && data.pageData.isNotEmpty()) {
                pagination.setMax(data.page)
                if (pagination.isFirst()) {
                    Log.d("fetch", "--------Refresh---------->")
                    PagingState.Refresh(data.pageData)
                } else {
                    Log.d("fetch", "--------LoadMore---------->")
                    PagingState.LoadMore(data.pageData)
                }.also {
                    // The counter advances only after isFirst has picked the state, so the first
                    // good page is reported as Refresh and the next as LoadMore.
                    pagination.increment()
                }
            } else {
                // On the first page, no data means Empty; on later pages it means End, carrying
                // the server code and message.
                if (pagination.isFirst()) {
                    PagingState.Empty()
                } else {
                    PagingState.End(response.code, response.msg)
                }
            }
        }
    } catch (e: Exception) {
        Log.d("fetch", e.message ?: "")
        // Unlike the other wrappers, this one passes the exception's own message through.
        return PagingState.Error(500, e.message ?: "")
    }
}

fun <T> ApiResponse<T>.isNotNullOrEmpty(): Boolean {
    if (data == null) {
        return false
    }
    // For paged data, a non-null value is not enough: the page must hold at least one item.
    if (data is PageResponse<*>) {
        return (data as PageResponse<*>).pageData.size > 0
    }
    return true
}

fun <T> ApiResult<T>.isSuccess(): Boolean {
    return this is ApiResult.Success
}

fun <T> BaseResponseEntity<T>.toResource(): ApiResult<T> {
    // A successful response with null data becomes End, so Success always wraps a non-null value.
    return if (isSuccess()) {
        if (data != null) {
            ApiResult.Success(data!!)
        } else {
            ApiResult.End(code, msg)
        }
    } else {
        ApiResult.Failure(code, msg)
    }
}

fun <T> BaseResponseEntity<T>.toResult(): ApiResponse<T> {
    return if (isSuccess()) {
        ApiResponse.create(code, msg, data)
    } else {
        // A failed response keeps its code and message but drops any data.
        ApiResponse.create(code, msg, null)
    }
}
