/*
 * Logs a debug marker and returns whatever the block yields, adding no error handling.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.fetchBankCardIo2(block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block()
}
