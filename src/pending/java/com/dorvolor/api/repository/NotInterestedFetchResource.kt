/*
 * Sends a not-interested call for a moment, logging first, and converts the reply with toResource.
 */
package com.dorvolor.api.repository

import android.util.Log
import com.dorvolor.api.toResource

suspend fun MomentRepository.notInterestedFetchResource(
        momentId:String) = run {
    Log.d("fetch", "--------fetch---------->")
    momentsService.notInterested(momentId).toResource()
}
