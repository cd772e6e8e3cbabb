/*
 * Sends the keyword unchanged to the repository's contact search and returns its result as Any.
 */
package com.dorvolor.api.repository

import android.util.Log

/**
 * 搜索好友
 */
internal class SearchFriendFetch(
    private val repository: ContactsRepository,
    private val keyword: String
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        val apiService = repository.apiService
        return apiService.searchContacts(keyword)
    }
}
