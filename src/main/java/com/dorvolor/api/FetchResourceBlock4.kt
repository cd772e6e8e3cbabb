/*
 * Logs a debug marker under tag "fetch", runs the block, and returns its toResource conversion
 * with an inferred type.
 */
package com.dorvolor.api

import android.util.Log
import com.dorvolor.api.service.response.BaseResponseEntity
import kotlinx.coroutines.CoroutineScope

private suspend fun <T> CoroutineScope.fetchResourceBlock4(block: suspend CoroutineScope.() -> BaseResponseEntity<T>) =
    run {
        Log.d("fetch", "--------fetch---------->")
        block().toResource()
    }
