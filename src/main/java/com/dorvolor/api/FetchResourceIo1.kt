/*
 * Logs a debug line, then runs the suspending block and returns its response after toResource()
 * converts it.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchResourceIo1(
    block: suspend CoroutineScope.() -> BaseResponseEntity<T>
) = run {
    Log.d("fetch", "--------fetch---------->")
    block().toResource()
}
