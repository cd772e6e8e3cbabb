/*
 * Fetches one page of a user's coin list as a paging state, sharing the pagination counter across
 * calls.
 */
package com.dorvolor.api.repository

import android.util.Log
import app.PagingState
import app.crypto.CounterState

suspend fun CoinRepository.contactsCoinList(
    userId: String,
    pagination: CounterState,
) = fetch {
    val coinApi = apiCoinService
    val res = coinApi.getCoinList(userId, pagination.count, pagination.limit)
    val page = res.data
    // The page's number becomes the counter's max only when the call succeeds with a non-empty
    // page.
    if (res.isSuccess() && page != null && page.pageData.isNotEmpty()) {
        pagination.max = page.page
        val state = if (pagination.isFirst()) {
            Log.d("fetch", "--------Refresh---------->")
            PagingState.Refresh(page.pageData)
        } else {
            Log.d("fetch", "--------LoadMore---------->")
            PagingState.LoadMore(page.pageData)
        }
        // The state is chosen before incrementing, so isFirst reflects the request just made.
        pagination.increment()
        state
    } else {
        // On failure or null or empty data, the first request gives Empty and later ones give End
        // with the server code and message.
        if (pagination.isFirst()) {
            PagingState.Empty()
        } else {
            PagingState.End(res.code, res.msg)
        }
    }
}
