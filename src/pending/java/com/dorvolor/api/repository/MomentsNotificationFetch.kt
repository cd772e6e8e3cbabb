/*
 * Logs a marker, then returns the service's moments notification reply unchanged.
 */
package com.dorvolor.api.repository

import android.util.Log

suspend fun MomentRepository.momentsNotificationFetch(
) = run {
    Log.d("fetch", "--------fetch---------->")
    momentsService.momentsNotification()
}
