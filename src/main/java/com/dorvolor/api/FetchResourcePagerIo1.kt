/*
 * Runs one paged request and maps the response to a PagingState, using the CounterState to tell
 * the first page from later ones; the counter advances only when a non-empty page arrives, so
 * failed or empty loads leave it unchanged.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import com.dorvolor.api.service.response.PageResponse
import app.crypto.CounterState
import app.PagingState
import kotlinx.coroutines.CoroutineScope

@Suppress("NOTHING_TO_INLINE")
suspend fun <T> CoroutineScope.fetchResourcePagerIo1(pagination:CounterState,
                                                     block: suspend CoroutineScope.() -> BaseResponseEntity<PageResponse<T>>): PagingState<List<T>> {

                val it = block()
                val data = it.data

                // Failure, null data and an empty page are handled alike; past the first page they
                // end paging with the response code and message.
                return if (!it.isSuccess() || data == null || data.pageData.isEmpty()) {
                    if (pagination.isFirst()) {
                        PagingState.Empty() //空
                    } else {
                        PagingState.End(it.code, it.msg)   //尾
                    }
                } else {
                    // Set before the increment below, so the counter holds the response's page
                    // value when it advances.
                    pagination.max = data.page
                    if (pagination.isFirst()) {
                        Log.d("fetch","--------Refresh---------->")
                        PagingState.Refresh(data.pageData)
                    } else {
                        Log.d("fetch","--------LoadMore---------->")
                        PagingState.LoadMore(data.pageData)
                    }.also { pagination.increment() }
                }
}
