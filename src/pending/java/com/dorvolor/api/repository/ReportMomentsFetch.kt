/*
 * Logs, then reports a moment by id, always passing the fixed first argument 1.
 */
package com.dorvolor.api.repository

import android.util.Log

suspend fun MomentRepository.reportMomentsFetch(
    momentId: String
) = run {
    Log.d("fetch", "--------fetch---------->")
    momentsService.reportMoments(
        1,
        momentId
    )
}
