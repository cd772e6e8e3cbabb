/*
 * Logs a debug marker and returns the suspend block's result unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchIO107(block: suspend CoroutineScope.() -> Any?): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
