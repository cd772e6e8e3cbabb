/*
 * Sends a hide_it flag for one contact through the shared friend-settings update and returns the
 * response as Any.
 */
package com.dorvolor.api.repository

import android.util.Log
import java.util.LinkedHashMap

/**
 * 不看他
 */
internal class SetHideHePostFetch(
    private val repository: ContactsRepository,
    private val hideIt: Int,
    private val uid: String
) {
    suspend fun fetch(): Any {
        Log.d("fetch", "--------fetch---------->")
        // Only the flag key differs from the other settings calls; hideIt 0 is sent as "0".
        val hashMap = LinkedHashMap<String, String>().apply {
            put("hide_it", hideIt.toString())
            put("obj_uid", uid)
        }
        val apiService = repository.apiService
        return apiService.updateFriendSettings(hashMap)
    }
}
