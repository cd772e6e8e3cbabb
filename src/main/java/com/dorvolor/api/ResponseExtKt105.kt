/*
 * Logs a debug line, suspends on the block's BaseResponseEntity, then returns what toResource
 * makes of it.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchIO105(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): Any? {
    Log.d("fetch", "--------fetch---------->")
    // The block runs with this scope as receiver.
    val response = block()
    return response.toResource()
}
