/*
 * Fetches one topic page using pagination's count and limit, stores the returned page number and
 * total on pagination, and wraps the page data in an ApiResponse.
 */
package com.dorvolor.api.repository

import app.ApiResponse
import app.crypto.CounterState

suspend fun MomentRepository.fetchTopicPages(
    pagination: CounterState ,
    counter: CounterState ,
) = with(momentsService.getTopics(pagination.count, pagination.limit)) {
    // 获取服务器返回实体类整体中的data
    val pageResponse = this.data

    // Page state is updated only when the call succeeded and returned page data.
    if (isSuccess()) {
        if (pageResponse?.pageData != null) {
            pagination.max = pageResponse.page        //当前页码
            pagination.onProgress(pageResponse.count) //总数量

            //如果服务器返回的集合大小不大于本地设置的大小
            if (pageResponse.pageData.size <= pagination.limit) {
                pagination.increment()
            }
        }

        ApiResponse(code, msg, pageResponse?.pageData)
    } else {
        // A failed call returns only code and msg, with no data.
        ApiResponse(code, msg)
    }
}
