/*
 * Logs a debug fetch line, then returns whatever the given block returns.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchBlock3(block: suspend CoroutineScope.() -> Any?): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
