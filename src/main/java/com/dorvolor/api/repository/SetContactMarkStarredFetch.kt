/*
 * Sends a star flag for one contact through the shared friend-settings update and returns the
 * response as Any.
 */
package com.dorvolor.api.repository

import android.util.Log
import java.util.LinkedHashMap

/**
 * 标星
 */
internal class SetContactMarkStarredFetch(
    private val repository: ContactsRepository,
    private val markStar: Int,
    private val uid: String
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        // Values go as text, so markStar 1 becomes "1"; obj_uid names the contact.
        val hashMap = LinkedHashMap<String, String>().apply {
            put("is_star", markStar.toString())
            put("obj_uid", uid)
        }
        val apiService = repository.apiService
        return apiService.updateFriendSettings(hashMap)
    }
}
