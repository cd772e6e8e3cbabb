/*
 * Logs a debug line, then runs the block in the caller's coroutine and returns its result
 * unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchIO46(block: suspend CoroutineScope.() -> Any?) = run {
    Log.d("fetch", "--------fetch---------->")
    block()
}
