/*
 * Requests one user's moments list from the repository's API service by user id and returns the
 * result as Any.
 */
package com.dorvolor.api.repository

import android.util.Log

/**
 * 获取单个用户的朋友圈列表
 */
internal class PeopleMomentFetch(
    private val repository: ContactsRepository,
    private val userId: String
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        val apiService = repository.apiService
        return apiService.getPeopleMoments(userId)
    }
}
