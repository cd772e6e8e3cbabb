/*
 * Logs, then passes the params map to the service's moment post call.
 */
package com.dorvolor.api.repository

import android.util.Log

suspend fun MomentRepository.postMomentsFetch(
    params: Map<String, Any?>
) = run {
    Log.d("fetch", "--------fetch---------->")
    momentsService.postMoments(params)
}
