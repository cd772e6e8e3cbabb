/*
 * Logs a debug line and returns the suspend block's result as is.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchIO110(block: suspend CoroutineScope.() -> Any?): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
