/*
 * Logs, then fetches one moment through getMoment(id), returning its result untyped.
 */
package com.dorvolor.api.repository

import android.util.Log

internal suspend fun momentDetailFetch(repository: MomentRepository, id: String): Any? {
    Log.d("fetch", "--------fetch---------->")
    return repository.momentsService.getMoment(id)
}
