/*
 * Runs a suspending block on the IO dispatcher after logging a debug line, and returns the block's
 * result.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> CoroutineScope.fetchIo(block: suspend CoroutineScope.() -> T) = withContext(Dispatchers.IO) {
    Log.d("fetch", "--------fetch---------->")
    block()
}
