/*
 * Logs a debug line, then maps the block's response through toResource() and returns the result.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchResourceIo2(
    block: suspend CoroutineScope.() -> BaseResponseEntity<T>
) = run {
    // The log is written before block starts, so it appears even when block throws.
    Log.d("fetch", "--------fetch---------->")
    block().toResource()
}
