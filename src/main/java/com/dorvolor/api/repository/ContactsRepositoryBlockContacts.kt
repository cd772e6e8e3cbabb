/*
 * Sends a block setting for one user through updateFriendSettings and returns the raw response,
 * with no dispatcher switch and no exception handling.
 */
package com.dorvolor.api.repository

import android.util.Log

suspend fun ContactsRepository.blockContacts(block: Int, uid: String) = run {
    Log.d("fetch", "--------fetch---------->")
    val map: MutableMap<String, String> = LinkedHashMap()
    map["block"] = block.toString()
    map["obj_uid"] = uid
    apiService.updateFriendSettings(map)
}
