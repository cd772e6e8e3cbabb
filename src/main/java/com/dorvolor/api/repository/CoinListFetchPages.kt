package com.dorvolor.api.repository

import app.ApiResponse
import app.crypto.CounterState
import com.dorvolor.api.entity.me.CoinEntity
import com.dorvolor.api.service.response.PageResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Specific fetch business logic
 * @param keyword Keywords to search for
 * @param pagination Internal pagination state object
 */
suspend fun CoinRepository.coinList(
    keyword: String,
    pagination: CounterState,
) =
    withContext(Dispatchers.IO) {
        val entity =
            apiCoinService.searchCoinTypes(keyword, pagination.count, pagination.limit)
        // The nullable cast lets null data through, and the element type is not checked.
        val data = entity.data as PageResponse<CoinEntity>?
        if (entity.isSuccess()) {
            data?.run {
                data.pageData?.let {
                    // Store the returned page and count; advance when the page
                    // holds no more items than the page size
                    pagination.max = this.page
                    pagination.onProgress(this.count)
                    // With a limit of 20, a full 20-item page still increments.
                    if (it.size <= pagination.limit) pagination.increment()
                }
            }
            // A success can carry a null list, and pagination then stays unchanged.
            ApiResponse(entity.code, entity.msg, data?.pageData)
        } else ApiResponse<List<CoinEntity>>(entity.code, entity.msg)
    }
