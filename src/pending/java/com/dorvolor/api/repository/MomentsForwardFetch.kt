/*
 * Requests use the count and limit of request, but max, progress and advancing are written to
 * pagination, which may be another object.
 */
package com.dorvolor.api.repository

import com.dorvolor.api.entity.moments.MomentResultResponse

import app.ApiResponse
import app.base.core.paging.Pagination

// Loads a page of reposts of a moment; pagination state is only updated when the page carries data.
internal suspend fun momentsForwardFetchPages(repository: MomentRepository, pagination: Pagination, id: String, request: Pagination): ApiResponse<MutableList<MomentResultResponse.MomentResponse>?> {
    val result = repository.momentsService.getMomentReposts(id, request.count, request.limit)
    val payload = result.data
    return if (result.isSuccess) {
        payload?.apply {
            this.takeIf { it.pageData != null }?.also {
                pagination.max = page
                // Inside apply, count and page resolve on the payload, not on either Pagination.
                pagination.onProgress(count)
                if (pageData.size <= pagination.limit) pagination.increment()
            }
        }
        // On success the list is still null when the payload or its pageData is null.
        ApiResponse<MutableList<MomentResultResponse.MomentResponse>?>(result.code, result.msg, payload?.pageData)
    } else ApiResponse<MutableList<MomentResultResponse.MomentResponse>?>(result.code, result.msg)
}
