/*
 * Logs, then calls deleteNotifications on the service, returning its result untyped.
 */
package com.dorvolor.api.repository

import android.util.Log

internal suspend fun clearNotificationFetch(repository: MomentRepository): Any? {
    Log.d("fetch", "--------fetch---------->")
    return repository.momentsService.deleteNotifications()
}
