/*
 * Passes the user id, source string and latitude/longitude unchanged to the repository's user info
 * request and returns the result as Any.
 */
package com.dorvolor.api.repository

import android.util.Log

/**
 * 获取用户信息
 */
internal class PeopleInfoFetch(
    private val repository: ContactsRepository,
    private val userId: String,
    private val from: String,
    private val lat: Double,
    private val lon: Double
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        val apiService = repository.apiService
        return apiService.getUserInfo(userId, from, lat, lon)
    }
}
