/*
 * Logs a debug marker, then runs the block in the caller's scope and returns its result unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchCommonIO2(
    block: suspend CoroutineScope.() -> T
): T {
    Log.d("fetch","--------fetch---------->")
     return block()
}
