/*
 * Logs a debug fetch marker, runs the block, and hands back its BaseResponseEntity converted
 * through toResource, whose type becomes this function's result.
 */
package com.dorvolor.api

import android.annotation.SuppressLint
import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

@SuppressLint("SuspiciousIndentation")
suspend fun <T> CoroutineScope.fetchResourceIo5(block: suspend CoroutineScope.() -> BaseResponseEntity<T>) = run {
    Log.d("fetch", "--------fetch---------->")
    block().toResource()
}
