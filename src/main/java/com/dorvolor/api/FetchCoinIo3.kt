/*
 * Logs a debug line, then runs the block with this scope as receiver and returns it.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchCoinIo3(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
