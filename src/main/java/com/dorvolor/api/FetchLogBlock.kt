/*
 * Logs a fixed debug marker under tag "fetch", then runs the suspend block and returns its result
 * unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

private suspend fun <T> CoroutineScope.fetchLogBlock(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
