/*
 * Logs a debug line under the "fetch" tag, then returns the block's result.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> CoroutineScope.fetchPeopleIo2(block: suspend CoroutineScope.() -> T): T = run {
Log.d("fetch", "--------fetch---------->")
    block()
}
