/*
 * Logs a debug marker and passes the block's result back untouched.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchIO109(block: suspend CoroutineScope.() -> Any?): Any? {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
