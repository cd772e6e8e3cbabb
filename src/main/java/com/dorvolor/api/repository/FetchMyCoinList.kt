/*
 * Fetches a page of the caller's coin types, updating the counter's max and progress and wrapping
 * the page data in an ApiResponse.
 */
package com.dorvolor.api.repository

import app.ApiResponse
import app.crypto.CounterState

suspend fun CoinRepository.myCoinList(
    pagination: CounterState,
) = fetch {
    val coinApi = apiCoinService
    val res = coinApi.getMyCoinTypes(pagination.count, pagination.limit)
    val page = res.data
    if (res.isSuccess()) {
        page?.apply {
            pageData?.apply {
                pagination.max = page.page
                pagination.onProgress(page.count)
                // The counter advances only when the page holds no more items than the limit.
                if (size <= pagination.limit) {
                    pagination.increment()
                }
            }
        }
        ApiResponse(res.code, res.msg, page?.pageData)
    } else {
        ApiResponse(res.code, res.msg)
    }
}
