/*
 * Runs the block once and maps the paged response to a PagingState, using CounterState to track
 * pages. A null body, a failed response or an empty page gives Empty on the first page and End,
 * with the response code and message, on later ones. A successful non-empty page passes data.page
 * to setMax and becomes Refresh or LoadMore, depending on isFirst; only then is increment called.
 */
package com.dorvolor.api

import android.util.Log
import app.PagingState
import app.crypto.CounterState
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchResourcePagerIO(
    block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>,
    pagination: CounterState,
): PagingState<List<T>> {
    val response = block()
    return when (val data = response.data) {
        null -> if (pagination.isFirst()) {
            PagingState.Empty()
        } else PagingState.End(response.code, response.msg)
        else -> {
            if (response.isSuccess() && data.pageData.isNotEmpty()){
                pagination.setMax(data.page) // 更新最大页码
                val result = if (pagination.isFirst()) {
                    Log.d("fetch", "--------Refresh---------->")
                    PagingState.Refresh(data.pageData)
                } else {
                    Log.d("fetch", "--------LoadMore---------->")
                    PagingState.LoadMore(data.pageData)
                }
                // This runs after isFirst is read, so the first successful page is tagged Refresh
                // rather than LoadMore.
                pagination.increment() // 更新下次请求页数
                result
            }else {
                if (pagination.isFirst()) {
                    PagingState.Empty()
                } else PagingState.End(response.code, response.msg)
            }
        }
    }
}
