/*
 * Logs a debug fetch marker, then runs the given suspend block and returns its result.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

@Suppress("NOTHING_TO_INLINE")
suspend fun <T> CoroutineScope.fetchCommentIo1(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
