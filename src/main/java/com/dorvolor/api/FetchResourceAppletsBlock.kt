/*
 * Logs a debug marker under tag "fetch", runs the block, and returns its toResource conversion
 * typed only as Any.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

private suspend fun <T> CoroutineScope.fetchResourceAppletsBlock(block: suspend CoroutineScope.() -> BaseResponseEntity<T>): Any =
    run {
        Log.d("fetch", "--------fetch---------->")
        block().toResource()
    }
