/*
 * Forwards one user id to the repository's API service block check and returns its result as Any.
 */
package com.dorvolor.api.repository

import android.util.Log

/**
 * 查询拉黑状态
 */
internal class BlockFetch(
    private val repository: ContactsRepository,
    private val userId: String
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        val apiService = repository.apiService
        return apiService.checkBeBlocked(userId)
    }
}
