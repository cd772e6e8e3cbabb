/*
 * Logs a debug line, then returns whatever the suspend block yields.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchIO108(block: suspend CoroutineScope.() -> Any?): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
