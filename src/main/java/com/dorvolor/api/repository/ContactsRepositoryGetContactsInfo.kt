/*
 * Fetches one friend's info and converts it with toResource, on the caller's dispatcher, letting
 * exceptions propagate.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource

suspend fun ContactsRepository.getContactsInfo(uid: String, from: Int) =
    run {
        Log.d("fetch", "--------fetch---------->")
        apiService.getFriendInfo(uid, from).toResource()
    }
