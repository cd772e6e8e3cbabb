/*
 * Logs a debug marker and returns the block's result; any thrown exception propagates unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchCoinIo2(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
