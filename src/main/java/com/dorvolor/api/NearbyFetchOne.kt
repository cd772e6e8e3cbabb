/*
 * Writes one debug log line, then runs the block and returns its result unchanged.
 */
package com.dorvolor.api

import android.util.Log
import kotlinx.coroutines.CoroutineScope

suspend inline fun <reified T> CoroutineScope.nearbyFetchOne(noinline block: suspend CoroutineScope.() -> T): T {
    Log.d("fetch", "--------fetch---------->")
    return block().let {
        return it
    }
}
