/*
 * Logs a debug line, then runs the block without switching dispatcher and returns its result as
 * is.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchIO52(block: suspend CoroutineScope.() -> Any?) = run {
    Log.d("fetch", "--------fetch---------->")
    block()
}
