/*
 * Logs a debug marker, then runs the block in this scope and returns its result.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchBankCardIo3(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
