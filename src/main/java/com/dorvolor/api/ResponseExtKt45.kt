/*
 * Logs a debug line, runs the block in the caller's coroutine without switching dispatcher, then
 * converts its response via toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchIO45(block: suspend CoroutineScope.() -> BaseResponseEntity<*>) = run {
    Log.d("fetch", "--------fetch---------->")
    block().toResource()
}
