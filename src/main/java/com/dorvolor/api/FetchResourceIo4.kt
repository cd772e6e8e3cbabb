/*
 * Logs a debug fetch marker, runs the block, and returns its BaseResponseEntity converted by
 * toResource; the return type is inferred from that call.
 */
package com.dorvolor.api

import android.annotation.SuppressLint
import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

@SuppressLint("SuspiciousIndentation")
suspend fun <T> CoroutineScope.fetchResourceIo4(block: suspend CoroutineScope.() -> BaseResponseEntity<T>) = run {
    Log.d("fetch", "--------fetch---------->")
    block().toResource()
}
