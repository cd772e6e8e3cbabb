/*
 * Logs a debug line, then runs the block with this scope as receiver.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchBlock139(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block.invoke(this)
}
