/*
 * The caller's Pagination supplies the request's count and limit and is changed on success, so the
 * same instance must be reused across calls to move forward.
 */
package com.dorvolor.api.repository

import com.dorvolor.api.entity.moments.MomentResultResponse

import app.ApiResponse
import app.base.core.paging.Pagination

// Loads a page of moments, updates the pagination state and wraps the page with its topic.
internal suspend fun momentListFetchIO(repository: MomentRepository, type: Int, sort: Int, pagination: Pagination, keyword: String?): ApiResponse<MomentResultResponse> {
    val result = repository.momentsService.listMoments(type, sort, pagination.count, pagination.limit, keyword)
    val payload = result.data
    return if (result.isSuccess) {
        payload?.also {
            pagination.max = it.page
            // Advances only when the page holds at most limit items; with limit 20, a 20-item page
            // advances and a 21-item page would not.
            if (it.pageData.size <= pagination.limit) pagination.increment()
        }
        ApiResponse(result.code, result.msg, MomentResultResponse(
                payload?.pageData ?: arrayListOf(),
                payload?.momentTopic))
    } else ApiResponse<MomentResultResponse>(result.code, result.msg)
}
