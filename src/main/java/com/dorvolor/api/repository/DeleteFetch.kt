/*
 * Logs, then calls deleteMoment for momentId, returning the service result untyped.
 */
package com.dorvolor.api.repository

import android.util.Log

internal suspend fun deleteFetch(repository: MomentRepository, momentId: String): Any? {
    Log.d("fetch", "--------fetch---------->")
    return repository.momentsService.deleteMoment(momentId)
}
