/*
 * Calls deleteFriend for one user and returns the raw response, letting exceptions propagate.
 */
package com.dorvolor.api.repository

import android.util.Log

suspend fun ContactsRepository.delete(uid: String) = run {
    Log.d("fetch", "--------fetch---------->")
    apiService.deleteFriend(uid)
}
