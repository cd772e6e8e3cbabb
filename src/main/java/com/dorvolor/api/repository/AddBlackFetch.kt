/*
 * Logs, then passes field, delete and add unchanged to updateMomentsViewPermission, returning its
 * result untyped.
 */
package com.dorvolor.api.repository

import android.util.Log

internal suspend fun addBlackFetch(repository: MomentRepository, field: String, delete: String, add: String): Any? {
    Log.d("fetch", "--------fetch---------->")
    return repository.momentsService.updateMomentsViewPermission(field, delete, add)
}
