/*
 * Logs a debug marker, then passes action 1 and the moment id to logMomentAction.
 */
package com.dorvolor.api.repository

import android.util.Log

suspend fun MomentRepository.fetchThumbUp(
    momentId: String
    )= with(momentsService){
        Log.d("fetch","--------fetch---------->")
        logMomentAction(1,momentId)}
