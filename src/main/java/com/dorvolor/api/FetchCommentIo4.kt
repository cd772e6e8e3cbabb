/*
 * Inline helper that logs a debug fetch marker, runs the block, and passes its result straight
 * back.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

@Suppress("NOTHING_TO_INLINE")
suspend inline fun <T> CoroutineScope.fetchCommentIo4(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
