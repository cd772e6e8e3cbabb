/*
 * Fetches the friend list and converts it with toResource, letting any exception reach the caller.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource

suspend fun ContactsRepository.getFriendContactList() = run {
    Log.d("fetch", "--------fetch---------->")
    apiService.getContacts().toResource()
}
