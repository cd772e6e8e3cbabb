/*
 * Logs a debug marker, runs the block in this scope, and returns its response passed through
 * toResource.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchAppConfigResourceIo(block: suspend CoroutineScope.() -> BaseResponseEntity<*>): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block.invoke(this).toResource()
}
