/*
 * Runs one page load into a Pagination that it creates and hands to onPage before anything is
 * loaded. A refresh resets counter, runs block, and reports onEmpty or onRefresh depending on
 * whether the result is empty. A load-more calls onEnd without running block when
 * counter.isLimitReached(), and otherwise reports onLoadMore with the result.
 */
package com.dorvolor.im.base.component

import app.crypto.CounterState
import com.dorvolor.api.Pagination
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchPager(
  onPage: (Pagination<List<T>>) -> Unit,
  refresh: Boolean,
  counter: CounterState,
  block: suspend CoroutineScope.() -> List<T>
) {
  val pagination = Pagination<List<T>>()
  onPage(pagination)
  if (!refresh && counter.isLimitReached()) {
    pagination.onEnd()
    return
  }
  if (!refresh) {
    val result = block()
    pagination.onLoadMore(result)
  } else {
    counter.reset()
    val result = block()
    if (result.isEmpty()) {
      pagination.onEmpty()
    } else {
      pagination.onRefresh(result)
    }
  }
}
