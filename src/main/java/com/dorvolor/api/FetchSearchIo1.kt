/*
 * Logs a debug line, then runs the suspending block and returns its result as is.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchSearchIo1(
    block: suspend CoroutineScope.() -> T
): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
