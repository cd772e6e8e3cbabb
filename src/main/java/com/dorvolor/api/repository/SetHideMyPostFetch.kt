/*
 * Sends a hide_me flag for one contact through the shared friend-settings update and returns the
 * response as Any.
 */
package com.dorvolor.api.repository

import android.util.Log
import java.util.LinkedHashMap

/**
 * 不让他看
 */
internal class SetHideMyPostFetch(
    private val repository: ContactsRepository,
    private val hideMe: Int,
    private val uid: String
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        // The map keeps insertion order; hideMe 1 is sent as "1", with obj_uid second.
        val hashMap = LinkedHashMap<String, String>().apply {
            put("hide_me", hideMe.toString())
            put("obj_uid", uid)
        }
        val apiService = repository.apiService
        return apiService.updateFriendSettings(hashMap)
    }
}
