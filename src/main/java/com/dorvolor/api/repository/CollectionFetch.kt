/*
 * Logs, then calls logMomentAction with 2 and momentId, returning its result untyped.
 */
package com.dorvolor.api.repository

import android.util.Log

internal suspend fun collectionFetch(repository: MomentRepository, momentId: String): Any? {
    Log.d("fetch", "--------fetch---------->")
    return repository.momentsService.logMomentAction(2, momentId)
}
